/*
 * Keeps user settings in a Properties object backed by setting.properties in the app's private
 * files, as a lazily created singleton. The constructor loads the file and writes defaults if the
 * file is missing, is a directory or lacks full_name, email or token. It then reloads the file.
 * setProperty changes memory only, so updateSettings must be called to persist changes.
 */
package com.vellaren.myindomaret.utils;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class SettingUtil {
	
	/**
	 * Created on the first getInstance call; the activity passed then supplies file paths for
	 * every later save.
	 */
	private static SettingUtil settingUtil;
    private Activity activity;
	
	private Properties properties = new Properties();



    private SettingUtil(Activity activity) throws Exception {
        this.activity = activity;
		String path = "setting.properties";
        boolean needToSetDefault = false;
        File propsFile = activity.getFileStreamPath(path);
        if (propsFile.exists()) {
            if (propsFile.isDirectory()) {
            	propsFile.delete();
                needToSetDefault = true;
            } else {
                try (InputStream is = new FileInputStream(propsFile)) {
                    properties.load(is);
                }

                // If one of these keys is missing, all three are reset to defaults. Other loaded
                // keys are kept, because setDefaultValueProperties overwrites only these three.
                if (getProperty("full_name") == null || getProperty("email") == null || getProperty("token") == null) {
                    needToSetDefault = true;
                }
            }
        } else {
            needToSetDefault = true;
        }
        
        if (needToSetDefault) {
            setDefaultValueProperties();
            try (OutputStream out = new FileOutputStream(propsFile)) {
                properties.store(out, "Vellaren Setting");
            }
        }
        
        try (InputStream is = new FileInputStream(propsFile)) {
            properties.load(is);
        }
    }
	
    /**
     * If construction throws, the stack trace is printed and null is returned; the next call tries
     * again.
     */
    public static SettingUtil getInstance(Activity activity) {
        if (settingUtil == null) {
            try {
                settingUtil = new SettingUtil(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return settingUtil;
    }
    
    // SET DEFAULT PROPERTIES
    public void setDefaultValueProperties() {
        properties.setProperty("full_name", "Guest");
        properties.setProperty("email", "");
        properties.setProperty("token", "");
    }
    
 // SAVE PROPERTIES
    public void updateSettings() throws IOException {
    	String path = "setting.properties";
    	File propsFile = activity.getFileStreamPath(path);
        try (OutputStream out = new FileOutputStream(propsFile)) {
            properties.store(out, "Vellaren Setting");
        }
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

}
