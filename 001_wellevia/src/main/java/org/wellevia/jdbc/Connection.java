/*
 * Mutable holder for one connection's id, driver, URL, user and password. ConnectionDocument fills
 * it from a connection element and writes it back, with the driver field carrying the driverName
 * text.
 */
package org.wellevia.jdbc;

/**
 * A simple bean to hold connection informations
 * 
 * 
 * @see ConnectionDocument
 */
public class Connection {

	private String m_driver;
	private String m_url;
	private String m_user;
	private String m_password;
    /**
     * Only the constructor or setId sets the id, and ConnectionDocument never reads or writes it,
     * so a save and load loses it.
     */
    private String m_id;
    
    public Connection() {
    }
    
    public Connection(String id, String driver, String url, String user, String password) {
        m_id=id;
        m_driver=driver;
        m_url=url;
        m_user=user;
        m_password=password;
        
    }

	public String getDriver() {
		return m_driver;
	}

	public String getPassword() {
		return m_password;
	}

	public String getUrl() {
		return m_url;
	}

	public String getUser() {
		return m_user;
	}

	public void setDriver(String string) {
		m_driver = string;
	}

	public void setPassword(String string) {
		m_password = string;
	}

	public void setUrl(String string) {
		m_url = string;
	}

	public void setUser(String string) {
		m_user = string;
	}

    public String getId() {
        return m_id;
    }

    public void setId(String string) {
        m_id = string;
    }

}
