/*
 * Loads the plugin's key/value settings file under plugins/SimpleFly, creating the folder and file
 * on first run, then fills a map with each known setting. Missing keys get defaults, and values
 * that fail their type check are reset. Accessors read only from that map, so readSettings must
 * run before any getter. After loading and verifying, the full property set is written back, so
 * missing or corrected keys appear in the file.
 */
package code.shoottomaim.simplefly;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Properties;

public class Settings
{
    private Properties props;
    /**
     * Holds the validated string value of each known setting; the getters read from here, not from
     * props.
     */
    private final HashMap<String, String> settingsHolder;
    
    public Settings(SimpleFly instance)
    {
        props = new Properties();
        settingsHolder = new HashMap<String, String>();
    }
    
    public Settings()
    {
        props = new Properties();
        settingsHolder = new HashMap<String, String>();
    }
    
    //Vars
    private String pluginname;
    /**
     * Set when the properties file had to be created, which switches the console messages to
     * install wording and silences the per-key "not found" notices.
     */
    private boolean installing;
    
    {
        pluginname = "SimpleFly"; //This is the directory name
        installing = false;
    }
    
    public void readSettings()
    {
        try
        {
            //Check if directory exists
            String path = "plugins/"+pluginname;
            File propertiesFile = new File(path+"/"+pluginname+".properties");
            if(!propertiesFile.exists())
            {
                new File(path).mkdir();
                propertiesFile.createNewFile();
                installing = true;
            }
            
            FileInputStream propertiesStream = new FileInputStream(propertiesFile);
            props.load(propertiesStream);
            if(!installing)
                System.out.println("["+pluginname+"] Properties loaded.");
            else
                System.out.println("["+pluginname+"] Installing "+pluginname);
            propertiesStream.close();
            
            //Below is properties for the actual plugin
            loadProperty("config-pvp-timer", "0");
            loadProperty("config-fall-damage", "true");
            
            //Verify properties loaded
            verifySettings();
            
            // Writing back after verification persists defaults added by lProperty and corrections
            // made by verifySettings, e.g. a hand-edited config-pvp-timer=abc is stored as 0.
            FileOutputStream propertiesOutputStream = new FileOutputStream(propertiesFile);
            props.store(propertiesOutputStream, "");
            propertiesOutputStream.close();
            
            if(installing)
                System.out.println("["+pluginname+"] "+pluginname+" has been installed.");
        }
        catch (Exception e)
        {
            System.out.println("["+pluginname+"] Failed to load properties. Aborting.");
            System.out.println("["+pluginname+"] Error: "+e.toString());
        }
    }
    
    public String getProperty(String property)
    {
        return settingsHolder.get(property);
    }
    
    public int getInt(String property)
    {
        // Fails if the key was never loaded; for config-pvp-timer, verifySettings guarantees a
        // parseable integer once readSettings has run.
        return Integer.parseInt(getProperty(property));
    }
    
    public boolean getBoolean(String property)
    {
        // Only a case-insensitive "true" yields true; any other text, including "false", gives
        // false.
        if(getProperty(property).equalsIgnoreCase("true") && verifyBoolean(getProperty(property)))
            return true;
        return false;
    }
    
    //Reload all data
    public void reloadData()
    {
        readSettings();
    }
    
    //Load properties into HashMap and create new ones if not found
    private void loadProperty(String property, String defaultValue)
    {
        settingsHolder.put(property, lProperty(property, defaultValue));
    }
    
    //Load property
    private String lProperty(String property, String defaultValue)
    {
        // A missing key is added to props with its default so the following store writes it to the
        // file.
        String currentProperty = props.getProperty(property);
        if(currentProperty != null)
            return currentProperty;
        if(!installing)
            System.out.println("["+pluginname+"] Property not found: "+property+". Setting to: "+defaultValue);
        props.setProperty(property, defaultValue);
        return defaultValue;
    }
    
    /**
     * Runs after loadProperty has filled settingsHolder; each invalid value is replaced in both
     * props and the map through setProperty.
     */
    private void verifySettings()
    {
        //SFly
        if(!verifyInteger(getProperty("config-pvp-timer")))
            setProperty("config-pvp-timer", "0");
        if(!verifyBoolean(getProperty("config-fall-damage")))
            setProperty("config-fall-damage", "true");
    }
    
    private boolean verifyInteger(String text)
    {
        if(text == null)
            return false;
        try {
            Integer.parseInt(text);
            return true;
        } catch(NumberFormatException nfe) {}
        return false;
    }
    
    private boolean verifyBoolean(String text)
    {
        if(text == null)
            return false;
        if(text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
            return true;
        return false;
    }
    
    private boolean verifyDouble(String text)
    {
        if(text == null)
            return false;
        try {
            Double.parseDouble(text);
            return true;
        } catch(NumberFormatException nfe) {}
        return false;
    }
    
    private boolean verifyChar(String text)
    {
        if(text == null)
            return false;
        if(text.length() == 1)
            return true;
        return false;
    }
    
    private boolean verifyCommand(String text)
    {
        if(text == null)
            return false;
        if(text.length() > 1 && text.charAt(0) == '/')
            return true;
        return false;
    }
    
    private boolean verifyCommands(String text)
    {
        if(text == null)
            return false;
        // Each comma-separated piece must pass verifyCommand, so "/a,/b" is valid and "/a,b" is
        // not; an empty string splits to one empty piece and fails, and the loop stops at the
        // first failure.
        String[] split = text.split(",");
        boolean valid = true;
        for(int i = 0; i < split.length && valid; i++)
            valid = verifyCommand(split[i]);
        return valid;
    }
    
    //Set a property
    private void setProperty(String property, String value)
    {
        props.setProperty(property, value);
        settingsHolder.put(property, value);
    }
}
