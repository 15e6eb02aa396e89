package code.shoottomaim.simplefly;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.bukkit.entity.Player;

/**
 * Keeps each player's flight state as name=true/false entries in plugins/SimpleFly/players.list,
 * so flight survives relogs and restarts.
 */
public class FlightData
{
    private Properties user;
    
    public FlightData()
    {
        user = new Properties();
    }
    
    //Private vars
    private String pluginname;
    private String comment;
    private File players;
    
    {
        pluginname = "SimpleFly"; //This is the directory name
        comment = "["+pluginname+"] Flight data."; //File information comment
    }
    
    //Load data at start
    public void loadData()
    {
        try
        {
            //Check if directory exists
            String path = "plugins/"+pluginname;
            
            // players is assigned only here, so loadData must run before pluginClosing, saveData
            // or reloadData use the file.
            players = new File(path+"/players.list");
            if(!players.exists())
            {
                // Only the last directory level is created; the plugins directory has to exist
                // already.
                new File(path).mkdir();
                players.createNewFile();
            }
            
            FileInputStream playerIn = new FileInputStream(players);
            user.load(playerIn);
            playerIn.close();
        }
        catch (Exception e)
        {
            System.out.println("["+pluginname+"] Failed to load flight data. Aborting.");
            System.out.println("["+pluginname+"] Error: "+e.toString());
        }
    }
    
    //Save data when main plugin is disabled
    public void pluginClosing(boolean show)
    {
        if(show)
            System.out.println("["+pluginname+"] Saving flight data.");
        try
        {
            FileOutputStream playerOut = new FileOutputStream(players);
            user.store(playerOut, comment);
            playerOut.close();
        }
        catch (Exception e)
        {
            System.out.println("["+pluginname+"] Could not save flight data.");
            System.out.println("["+pluginname+"] Error: "+e.toString());
        }
    }
    
    //Get if a player is flying
    public boolean isFlying(Player player)
    {
        // A name with no entry counts as not flying, and "true" in any letter case counts as
        // flying.
        return user.getProperty(player.getName(), "false").equalsIgnoreCase("true");
    }
    
    //Set if a player is flying
    public void setFlying(Player player, boolean flying)
    {
        user.setProperty(player.getName(), flying?"true":"false");
        // Every change is written to disk at once, so the file stays current without waiting for
        // shutdown.
        saveData();
    }
    
    //Reload all data
    public boolean reloadData()
    {
        boolean result = false;
        try
        {
            FileInputStream playerIn = new FileInputStream(players);
            // load adds to the entries already held and does not clear them, so names removed from
            // the file stay in memory.
            user.load(playerIn);
            playerIn.close();
            result = true;
        }
        catch (Exception e)
        {
            // A failed reload returns false and logs nothing.
            result = false;
        }
        return result;
    }
    
    //Save data
    public void saveData()
    {
        //We simply call the pluginClosing method because it saves to file as well
        pluginClosing(false);
    }
}
