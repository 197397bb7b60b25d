/*
 * Keeps user settings in a Properties file that is loaded on construction and written by store
 * only when a dirty flag shows something changed since the last load or store. setProperty and put
 * set the flag, while setDefault fills gaps without setting it.
 */
package org.wellevia.swingext.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.wellevia.log.Logger;

public class UserPreference extends Properties 
{
       /**
        * Computed once from user.home when the class loads.
        */
       public static final String DEFAULTPATH = System.getProperty("user.home") + "/.java/conf";
       private boolean m_dirty; 
       private File m_file;

       public UserPreference ( String filename ) {
              this(new File(DEFAULTPATH,filename));
       }

       public UserPreference ( File file ) {
              // The user.preference.file system property, when set, replaces the file given to
              // either constructor.
              if ( System.getProperty("user.preference.file") != null ) {
                   m_file = new File(System.getProperty("user.preference.file"));  
              }else{
                   m_file = file;
              }
              load();
       }

       public void load () {
              try{
                   // A missing file is not an error: the map stays empty and clean.
                   if ( m_file.exists() ) {
                        FileInputStream fis = new FileInputStream(m_file);
                        try {
                             load(fis);
                        } finally {
                             fis.close();
                        }
                        // Entries read in go through the overridden put, which sets the flag, so
                        // it is cleared once reading is done.
                        setDirty(false);
                   } 
              }catch(IOException ioex) {
                   Logger.printException(ioex);
                   // After a failed read the flag stays set, so the next store writes what is in
                   // memory.
                   setDirty(true); 
              }     
       }

       public void store(){
              if ( isDirty() ){
                 try{
                     checkDefaultPath ();
                     FileOutputStream fos = new FileOutputStream(m_file);
                     try {
                          store(fos,m_file.getCanonicalPath());
                     } finally {
                          fos.close();
                     }
                     setDirty(false);
                 }catch(IOException ioex) { 
                     Logger.printException(ioex);
                 }
              }
       }

       /**
        * Null keys or values are ignored and give null; an equal value leaves the flag alone
        * because super.put bypasses the put override below.
        */
       public synchronized Object setProperty (String key , String value ){
              if ( key == null || value == null ) return null;

              String oldValue = super.getProperty(key);

              if ( oldValue == null || !oldValue.equals(value) ) {
                   setDirty(true); 
              }

              return super.put(key,value);
       }

       /**
        * Called to set property only if it is not available !
        */
       public void setDefault ( String key , String defaultValue ) {
              if ( key == null || defaultValue == null ) return;

              String oldValue = super.getProperty(key);

              if ( oldValue == null ) {
                    // super.put skips the flag, so defaults on their own are not written back by
                    // store.
                    super.put(key,defaultValue); 
              }
       }

       public synchronized Object put ( Object key , Object value ){
              // Any direct put marks the map dirty, even for an unchanged value.
              setDirty(true);
              return super.put(key,value);
       }
       
       protected boolean isDirty () { 
              return m_dirty; 
       }

       protected void setDirty ( boolean dirty ) { 
                m_dirty = dirty; 
       }
    
       protected void setFile ( File f ) {
                m_file = f;
       }

       public String getFilename () {
              return m_file.getAbsolutePath ();
       }
       
       private void checkDefaultPath () {
               // Acts only when the file lies directly in DEFAULTPATH and that folder is missing;
               // if mkdirs fails, the file is switched to its bare name, relative to the working
               // directory, for this and later stores.
               if ( new File ( DEFAULTPATH ).equals ( m_file.getParentFile () ) &&
                   !m_file.getParentFile ().exists () ) {
                    if ( !m_file.getParentFile ().mkdirs () ) {
                         m_file = new File ( m_file.getName () ); 
                    }     
               }        
       }
}
