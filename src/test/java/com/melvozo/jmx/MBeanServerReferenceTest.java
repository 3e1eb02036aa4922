/*
 * Checks how MBeanServerReference chooses its server: it takes the platform server, registers it
 * with MBeanServerFactory and caches it. When a server is already registered, it prefers that one.
 * When the Java spec version reads as 1.4, it creates a server for its own domain. Each test
 * releases whatever it registers, so the factory's list starts empty for the next test.
 */
package com.melvozo.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLClassLoader;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import org.junit.Test;

public class MBeanServerReferenceTest {

	// The only test that fills the class's cache; every test releases the servers it registers.
	@Test
	public void takesThePlatformServerAndKeepsIt() {
		// Precondition: no server may be registered yet, or the reference would pick that one
		// instead of the platform server.
		assertTrue(MBeanServerFactory.findMBeanServer(null).isEmpty());
		MBeanServer server = MBeanServerReference.getMBeanServer();
		boolean registered = MBeanServerFactory.findMBeanServer(null).contains(server);
		// The server is released before any assertion, so a failing check cannot leave it
		// registered for later tests.
		MBeanServerFactory.releaseMBeanServer(server);
		assertTrue(registered);
		assertSame(ManagementFactory.getPlatformMBeanServer(), server);
		// Released, so only the cache can hand it back.
		assertSame(server, MBeanServerReference.getMBeanServer());
	}

	@Test
	public void takesTheServerAlreadyRegistered() {
		MBeanServer registered = MBeanServerFactory.createMBeanServer("other");
		try {
			// With "other" registered, the next server comes from the factory's list and is not
			// the platform server.
			assertSame(registered, MBeanServerReference.getNextMBeanServer());
		} finally {
			MBeanServerFactory.releaseMBeanServer(registered);
		}
	}

	@Test
	public void createsAServerForTheDomainOnJava14() throws Exception {
		String version = System.getProperty(MBeanServerReference.PROPERTY_KEY_JAVA_SPEC_VERSION);
		URL classes = MBeanServerReference.class.getProtectionDomain().getCodeSource().getLocation();
		Class<?> fresh;
		// The property is changed only while a fresh copy of the class is loaded and initialized
		// in its own loader, so the cached copy stays untouched.
		System.setProperty(MBeanServerReference.PROPERTY_KEY_JAVA_SPEC_VERSION, MBeanServerReference.JAVA_SPEC_VERSION_1_4);
		try {
			fresh = Class.forName(MBeanServerReference.class.getName(), true,
					new URLClassLoader(new URL[] { classes }, ClassLoader.getPlatformClassLoader()));
		} finally {
			// The real version is put back even if loading fails.
			System.setProperty(MBeanServerReference.PROPERTY_KEY_JAVA_SPEC_VERSION, version);
		}
		// Reflection is needed because the fresh class is a different type from the test's
		// MBeanServerReference.
		MBeanServer server = (MBeanServer) fresh.getMethod("getMBeanServer").invoke(null);
		try {
			assertEquals(MBeanServerReference.DOMAIN, server.getDefaultDomain());
		} finally {
			MBeanServerFactory.releaseMBeanServer(server);
		}
	}

	@Test
	public void readsTextsFromTheBundle() {
		assertEquals("namespace", Info.getString("Proxy.key.namespace"));
		assertEquals("namespace", MBeanServerReference.KEY_NAMESPACE);
		// A missing key comes back wrapped in exclamation marks instead of throwing.
		assertEquals("!no.such.key!", Info.getString("no.such.key"));
	}
}
