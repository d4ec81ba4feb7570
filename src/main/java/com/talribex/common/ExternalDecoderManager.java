/*
 * Finds message decoder plugins by scanning one directory for readable JAR files and listing the
 * class entries in each JAR. It loads those classes with one class loader per JAR and wraps every
 * class that directly implements one of the two plugin interfaces in a DecoderAdapter.
 * getCustomDecoders drives the scan and passes one shared result list to processFile for each JAR.
 * Failures are logged, never thrown: a failing JAR is abandoned at the failing class but keeps the
 * adapters already added. The caller gets whatever was found, or an empty list.
 */
package com.talribex.common;

import com.talribex.external.ICustomMessageDecorator;
import com.talribex.external.ICustomMessageDecorator2;
import com.talribex.ui.MessageDecoder;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalDecoderManager 
{
    private final static Logger LOG = LoggerFactory.getLogger(ExternalDecoderManager.class);
    
    private final String pluginDirectory;

    public ExternalDecoderManager(String pluginDirectory)
    {
        this.pluginDirectory = pluginDirectory;
    }
    
    /**
     * Search plugins from the plugin directory.
     * 
     * @return A list with all plugins found or an empty list when none found.
     */
    public List<MessageDecoder> getCustomDecoders()
    {
        List<MessageDecoder> ret = new ArrayList<>();

        try
        {
            LOG.info("Searching for JAR files in plugin directory " + this.pluginDirectory);
            // A missing directory only logs and yields an empty list.
            if (FileUtils.fileExists(this.pluginDirectory)) 
            {
                File files[] = FileUtils.getFilesInDirectory(this.pluginDirectory);
                List<File> pluginFiles = new ArrayList<>();
                if (files != null) 
                {
                    for (File file : files) 
                    {
                        // The suffix test ignores case, so a file named codec.Jar matches;
                        // directories and unreadable files are skipped.
                        if (file.isFile() && file.canRead() && file.getName().toUpperCase().endsWith(".JAR")) 
                        {
                            pluginFiles.add(file);
                        }
                    }
                }
                LOG.info("Search for JAR files in plugin directory complete, count=" + pluginFiles.size());
                for (File file : pluginFiles) 
                {
                    processFile(ret, file);
                }
            }
            else
            {
                LOG.info("Plugin directory does not exist");
            }
        } 
        catch (Throwable t) 
        {
            LOG.warn("Error getting plugins", t);
        }
        return ret;
    }

    @SuppressWarnings("rawtypes")
    private void processFile(List<MessageDecoder> ret, File file)
    {
        try
        {
            String jarPath = file.getAbsolutePath();
            LOG.info("Loading plugings from file " + jarPath);
            List<String> classNames = getClassNames(jarPath);
            URL url = new URL("file:" + jarPath);
            URL urls[] = { url };
            // Its parent is the system class loader, which is asked first for every class,
            // including the plugin interfaces.
            URLClassLoader loader = new URLClassLoader(urls);
            int count = 0;
            for (String name : classNames) 
            {
                Class klass = tryLoading(loader, name);
                // The first interface is tested first, so a class implementing both is wrapped as
                // the first kind. Only interfaces declared directly on the class count, not ones
                // inherited from a superclass or a subinterface.
                if ((null != klass) && (!klass.isInterface()) && implementsInterface(klass, "com.talribex.external.ICustomMessageDecorator"))
                {
                    Constructor[] consts = klass.getConstructors();
                    Object[] args = null;
                    // consts[0] is the first public constructor returned, and the null array calls
                    // it with no arguments. A class with no public constructor, or one whose
                    // constructor needs arguments, throws, which ends the scan of this JAR.
                    ICustomMessageDecorator decorator = (ICustomMessageDecorator) consts[0].newInstance(args);
                    DecoderAdapter adapter = new DecoderAdapter(decorator);
                    count++;
                    ret.add(adapter);
                }
                else if ((null != klass) && (!klass.isInterface()) && implementsInterface(klass, "com.talribex.external.ICustomMessageDecorator2"))
                {
                    Constructor[] consts = klass.getConstructors();
                    Object[] args = null;
                    ICustomMessageDecorator2 decorator = (ICustomMessageDecorator2) consts[0].newInstance(args);
                    DecoderAdapter adapter = new DecoderAdapter(decorator);
                    count++;
                    ret.add(adapter);
                }
            }
            if (count == 0)
            {
                LOG.warn("Found no decorators in " + file);
            }
            else
            {
                LOG.info("Found " + count + " decorators in " + file);
            }
        } 
        catch (Throwable t) 
        {
            LOG.warn("Error getting plugins from file " + file, t);
        }
    }
    
    @SuppressWarnings("rawtypes")
    private static boolean implementsInterface(Class klass, String interfaceName)
    {
        Class[] ifaces = klass.getInterfaces();
        for (Class temp : ifaces)
        {
            // Names are compared ignoring case against the fully qualified interface name.
            if (temp.getName().equalsIgnoreCase(interfaceName))
            {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
    private static Class tryLoading(ClassLoader loader, String name) 
    {
        // Returning null for these three failures lets the scan move on to the next class; any
        // other throwable propagates to processFile and ends the JAR.
        try 
        {
            return loader.loadClass(name);
        }
        catch (java.lang.UnsupportedClassVersionError th) 
        {
            LOG.warn("UnsupportedClassVersionError in tryLoading, class name " + name + ", th=" + th.getMessage());
            return null;
        } 
        catch (ClassNotFoundException ex) 
        {
            LOG.warn("ClassNotFoundException in tryLoading, class name " + name + ", ex=" + ex.getMessage());
            return null;
        }
        catch (java.lang.NoClassDefFoundError ex) 
        {
            LOG.warn("NoClassDefFoundError in tryLoading " + name + ", ex=" + ex.getMessage());
            return null;
        }

    }

    private static List<String> getClassNames(String jarPath) throws Exception 
    {
        List<String> classNames = new ArrayList<>();
        
        // The try-with-resources block closes the JAR once its entry names are read.
        try (JarFile jar = new JarFile (jarPath))
        {
            Enumeration<JarEntry> entries = jar.entries ();
            
            while (entries.hasMoreElements ()) 
            {
                JarEntry entry = entries.nextElement ();
                String name = entry.getName ();
                // Entry paths become binary names: for example, com/x/Foo.class becomes com.x.Foo,
                // and a nested Outer$Inner.class keeps its $, which loadClass accepts.
                int index = name.lastIndexOf (".class");
                if (index != -1) 
                {
                    name = name.substring (0, index).replaceAll ("/", ".");
                    classNames.add(name);
                }
            }
        }
        return classNames;
    }

    
}
