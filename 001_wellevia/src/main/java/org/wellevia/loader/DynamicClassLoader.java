package org.wellevia.loader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Loads classes from jars or folders that are not on the program's class path.
 */
public final class DynamicClassLoader {

    private DynamicClassLoader() {
    }

    /**
     * Returns the public concrete classes in the given jars or folders that implement iface. They
     * are loaded without being initialised; a class that fails to load is skipped.
     *
     * @throws ClassNotFoundException when a jar or folder cannot be read
     */
    public static Class[] findImplementation(Class iface, URL[] path) throws ClassNotFoundException {
        ClassLoader loader = new URLClassLoader(path, DynamicClassLoader.class.getClassLoader());
        List names = new ArrayList();
        try {
            for (int i = 0; i < path.length; i++) {
                File f = new File(path[i].toURI());
                if (f.isDirectory()) {
                    listClasses(f, "", names);
                } else {
                    JarFile jar = new JarFile(f);
                    try {
                        for (Enumeration e = jar.entries(); e.hasMoreElements();) {
                            String name = ((JarEntry) e.nextElement()).getName();
                            if (name.endsWith(".class") && !name.startsWith("META-INF/")) {
                                names.add(name);
                            }
                        }
                    } finally {
                        jar.close();
                    }
                }
            }
        } catch (IOException | URISyntaxException | IllegalArgumentException ex) {
            throw new ClassNotFoundException("Cannot read the classpath: " + ex.getMessage(), ex);
        }

        List found = new ArrayList();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);
            name = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            try {
                Class c = Class.forName(name, false, loader);
                int mod = c.getModifiers();
                if (iface.isAssignableFrom(c) && Modifier.isPublic(mod) && !Modifier.isAbstract(mod) && !c.isInterface()) {
                    found.add(c);
                }
            } catch (ClassNotFoundException | LinkageError ex) {
                // a class that cannot be loaded is no candidate
            }
        }
        return (Class[]) found.toArray(new Class[found.size()]);
    }

    /**
     * Loads the named class from path without initialising it; a null path means the program's own
     * class path.
     */
    public static Class loadClass(String name, URL[] path) throws ClassNotFoundException {
        ClassLoader loader = DynamicClassLoader.class.getClassLoader();
        if (path != null) {
            loader = new URLClassLoader(path, loader);
        }
        return Class.forName(name, false, loader);
    }

    private static void listClasses(File dir, String prefix, List names) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                listClasses(files[i], prefix + files[i].getName() + "/", names);
            } else if (files[i].getName().endsWith(".class")) {
                names.add(prefix + files[i].getName());
            }
        }
    }
}
