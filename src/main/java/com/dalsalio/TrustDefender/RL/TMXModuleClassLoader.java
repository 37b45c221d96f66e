package com.dalsalio.TrustDefender.RL;

import app.strings.StringUtil2;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

public class TMXModuleClassLoader extends ClassLoader {
    private final ClassLoader parent;

    public TMXModuleClassLoader(ClassLoader parent) {
        this.parent = parent;
    }

    /**
     * Returns the resources of the wrapped class loader, with the "META-INF/services"
     * part of the name replaced by the module's own resource directory.
     *
     * @param name The resource name
     * @return An enumeration of URLs
     * @throws IOException If I/O errors occur
     */
    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        name = name.replace("META-INF/services", StringUtil2.decodeStringSecure("17394"));
        return parent.getResources(name);
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        return parent.loadClass(name);
    }
}
