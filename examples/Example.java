/*
 * Prints whether the server handed out by MBeanServerReference is the platform server and whether
 * a second call returns that same instance. It then registers a Greeting for each command-line
 * argument under the reference's domain and namespace key, and reads its Name attribute back
 * through the server. Last, it prints one bundle text and the lookup of a missing key.
 */
import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import com.melvozo.jmx.Info;
import com.melvozo.jmx.MBeanServerReference;

// Registers one small MBean for each name on the command line in the shared server.
public class Example {

	/**
	 * Standard MBean pair: the interface is named after the class plus "MBean", so getName is
	 * exposed as the read-only attribute "Name".
	 */
	public interface GreetingMBean {
		String getName();
	}

	public static class Greeting implements GreetingMBean {
		private final String name;

		public Greeting(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public static void main(String[] args) throws Exception {
		MBeanServer server = MBeanServerReference.getMBeanServer();
		System.out.println("platform server: " + (server == ManagementFactory.getPlatformMBeanServer()));
		System.out.println("same server on second call: " + (server == MBeanServerReference.getMBeanServer()));
		for (String name : args) {
			// A name given twice on the command line yields the same ObjectName, so the second
			// registerMBean throws.
			ObjectName objectName = new ObjectName(MBeanServerReference.DOMAIN, MBeanServerReference.KEY_NAMESPACE, name);
			server.registerMBean(new Greeting(name), objectName);
			System.out.println("registered " + objectName + ", Name = " + server.getAttribute(objectName, "Name"));
		}
		System.out.println("Proxy.key.namespace: " + Info.getString("Proxy.key.namespace"));
		System.out.println("missing.key: " + Info.getString("missing.key"));
	}
}
