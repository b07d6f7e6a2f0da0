/*
 * Loads the system partition's build.prop into a Properties object once, when the object is built,
 * and answers key and value lookups against that snapshot. Callers get an instance only through
 * create(). Later changes to the file are not seen by an existing instance.
 */
package com.baidu.diting.dial.ui;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class BuildProperties {

    private final Properties properties;

    /**
     * If reading fails, the error is printed and properties stays empty, so lookups return null or
     * the given default instead of failing. Only the close in finally can pass an IOException to
     * the caller.
     */
    private BuildProperties() throws IOException {
        properties = new Properties();
        InputStream in = null;

        try {
            File f = new File(Environment.getRootDirectory(), "build.prop");
            in = new FileInputStream(f);
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public boolean hasKey(final Object key) {
        return properties.containsKey(key);
    }

    public boolean hasValue(final Object value) {
        return properties.containsValue(value);
    }

    public Set<Map.Entry<Object, Object>> entries() {
        return properties.entrySet();
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    public Enumeration<Object> keys() {
        return properties.keys();
    }

    public Set<Object> keySet() {
        return properties.keySet();
    }

    public int size() {
        return properties.size();
    }

    public Collection<Object> values() {
        return properties.values();
    }

    /**
     * Each call builds a new instance and so reads build.prop again.
     */
    public static BuildProperties create() throws IOException {
        return new BuildProperties();
    }
}
