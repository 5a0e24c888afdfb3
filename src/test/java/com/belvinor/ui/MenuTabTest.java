package com.belvinor.ui;

import com.belvinor.Host;
import com.belvinor.StubServerSetting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTabTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServerSetting.start();
	}

	@Test
	public void diag() throws Exception {
		Host host = new Host().launch().login("owner1@harbour-kitchen.example", "harbour123");
		host.print("login");
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			System.out.println("THREAD " + t.getKey().getName());
			for (StackTraceElement e : t.getValue()) System.out.println("   " + e);
		}
	}
}
