package com.baidu.netdisk.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * This class is to read property file and get the property value
 * */
class PropertyFile {

    protected HashMap<String, String> properties = new HashMap<String, String>();

    /**
     * Load the property file
     * 
     * @param filename
     *            the name of property file.
     * @throws IOException
     * */
    public PropertyFile(String filename) throws IOException {
        BufferedReader input;
        input = new BufferedReader(new FileReader(filename));
        loadFrom(input);
        input.close();
    }

    /**
     * Load the properties
     * 
     * @param input
     *            the inputStream of property
     * @throws IOException
     * */
    protected void loadFrom(BufferedReader input) throws IOException {
        String line = null;
        while ((line = input.readLine()) != null)
            parseLine(line);
    }

    /**
     * Parse one line into a name/value pair
     * 
     * @param line
     *            the string line of property file
     * */
    protected void parseLine(String line) {
        line = line.trim();
        // Lines without "=" are ignored. Only the first "=" splits, so "a = b=c" gives name "a"
        // and value "b=c".
        if (line.matches(".*=.*")) {
            int i = line.indexOf('=');
            String name = line.substring(0, i);
            String value = line.substring(i + 1);
            // A later line with the same name replaces the earlier value. "=x" stores x under the
            // empty name.
            properties.put(name.trim(), value.trim());
        }
    }

    /**
     * @param attribute
     *            The string of attribute
     * @return The value of parameter attribute
     * */
    public String getProperty(String attribute) {
        // Returns null for a name that was never loaded.
        return properties.get(attribute);
    }
}
