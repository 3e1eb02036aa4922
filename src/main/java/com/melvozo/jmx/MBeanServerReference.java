/*
 * Hands out one shared MBeanServer for the package, resolving it lazily on first request and
 * keeping it in a static field. Resolution prefers any server already registered with
 * MBeanServerFactory. Only when none exists is a new one obtained, through the platform factory on
 * newer runtimes or through the factory for the configured domain on older ones. The domain,
 * specification version and namespace key are read once at class initialization.
 */
package com.melvozo.jmx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.remote.JMXConnectorServer;

public abstract class MBeanServerReference {

	private static final String METHODNAME_GET_PLATFORM_MBEAN_SERVER = "getPlatformMBeanServer";

	public static final String CLASSNAME_MANAGEMENT_MANAGEMENT_FACTORY = "java.lang.management.ManagementFactory";

	public static final String PROPERTYKEY_DOMAIN = "jmx.domain";

	public static final String DOMAIN_DEFAULT = "dst";

	public static final String DOMAIN = System.getProperty(
			PROPERTYKEY_DOMAIN, DOMAIN_DEFAULT);

	public static JMXConnectorServer jmxcs = null;

	public static final String PROPERTY_KEY_JAVA_SPEC_VERSION = "java.specification.version";

	public static final String JAVA_SPEC_VERSION_1_4 = "1.4";

	public static final String JAVA_SPEC_VERSION_1_5 = "1.5";

	/**
	 * Without the property this defaults to "1.4", which sends createMBeanServer down the
	 * MBeanServerFactory branch.
	 */
	static final String JAVA_SPEC_VERSION = System.getProperty(
			PROPERTY_KEY_JAVA_SPEC_VERSION, JAVA_SPEC_VERSION_1_4);

	private static MBeanServer mbeanServer = null;

	/**
	 * If the bundle lacks this key, the value is "!Proxy.key.namespace!".
	 */
	public static final String KEY_NAMESPACE = Info
			.getString("Proxy.key.namespace");

	public static MBeanServer getMBeanServer() {
		// Later calls return the cached server without searching again.
		if (mbeanServer == null) {
			mbeanServer = getNextMBeanServer();
		}
		return mbeanServer;
	}

	@SuppressWarnings("unchecked")
	static MBeanServer getNextMBeanServer() {
		MBeanServer returnServer = null;
		ArrayList mbeanServerList = getServers();
		Iterator i = mbeanServerList.iterator();
		// Only the first server returned by the factory is used, and any others are ignored.
		if (i.hasNext()) {
			returnServer = (MBeanServer) i.next();
		}
		if (returnServer == null) {
			returnServer = createMBeanServer();
		}
		return returnServer;
	}

	// On Java 1.5 and later the platform MBean server is looked up reflectively,
	// otherwise a new server is created for the configured domain.
	static MBeanServer createMBeanServer() {
		MBeanServer returnServer = null;
		// Compared as strings: "1.5", "1.6", "9", "17" and later sort at or after "1.5";
		// "1.4" and earlier take the MBeanServerFactory branch.
		if (JAVA_SPEC_VERSION.compareTo(JAVA_SPEC_VERSION_1_5) >= 0) {
			try {
				Class managementFactoryClass = Class
						.forName(MBeanServerReference.CLASSNAME_MANAGEMENT_MANAGEMENT_FACTORY);
				Method getPlatformMBeanServer = managementFactoryClass
						.getMethod(METHODNAME_GET_PLATFORM_MBEAN_SERVER);
				returnServer = (MBeanServer) getPlatformMBeanServer.invoke(null);
			} catch (SecurityException e) {
				// Each reflective failure is rethrown unchecked, so callers see a RuntimeException
				// instead of a null server.
				throw new RuntimeException(e);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		} else {
			returnServer = MBeanServerFactory
					.createMBeanServer(MBeanServerReference.DOMAIN);
		}
		return returnServer;
	}

	@SuppressWarnings("unchecked")
	static ArrayList getServers() {
		// A null agent ID matches every MBean server registered with the factory.
		return MBeanServerFactory.findMBeanServer(null);
	}
}
