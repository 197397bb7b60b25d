package org.wellevia.jdbc;

import java.net.URL;

/**
 * driver informations, the name of the class and the url pattern
 * 
 * 
 */
public class Driver {

    /**
     * Set from the name element when read by ConnectionDocument.
     */
    private String m_className;

    private String m_urlprefix;

    /**
     * Null unless a classpath was set; ConnectionDocument then writes no classpath element.
     */
    private URL[] m_classPath;

    public Driver() {
    };

    /**
     * Wraps this attributes in a Driver object
     * 
     * @param className
     *            name of the driverclass
     * @param urlprefix
     *            the urlprefix used by the driver
     */
    public Driver(String className, String urlprefix) {
        m_className = className;
        m_urlprefix = urlprefix;
    }

    /**
     * gets the classname of the driver
     * 
     * @return the classname
     */
    public String getClassName() {
        return (m_className);
    }

    /**
     * gets the urlprefix for the driver
     * 
     * @return the urlprefix
     */
    public String getUrlprefix() {
        return (m_urlprefix);
    }

    /**
     * sets the classname of the driver
     * 
     * @param className
     *            name of the driverclass
     */
    public void setClassName(String className) {
        m_className = className;
    }

    /**
     * sets the urlprefix for the driver
     * 
     * @param urlprefix
     *            the urlprefix
     */
    public void setUrlprefix(String urlprefix) {
        m_urlprefix = urlprefix;
    }

    /**
     * Returns the class name, so this is null until one is set.
     */
    public String toString() {
        return getClassName();
    }

    /**
     * @return Returns the classPath.
     */
    public URL[] getClassPath() {
        return m_classPath;
    }

    /**
     * @param classPath
     *            The classPath to set.
     */
    public void setClassPath(URL[] classPath) {
        // The array is kept as given, not copied.
        m_classPath = classPath;
    }
}
