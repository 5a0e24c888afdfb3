/*
 * Drives the app end to end from JVM properties. The shared stub server starts once before the
 * test. The app is then launched, logged in if asked, stepped through, and its screen is saved as
 * an image.
 */
package com.belvinor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Host launcher: runs the app from its start, under Robolectric, against the stub server.
 * Properties: login=email:password, steps=step;step;... (see Host), shot=PNG path.
 * Prints what the screen shows after the start and after each step.
 * Not part of the normal test run (run with -Dtest=StartApp, see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@BeforeClass
	public static void server() throws Exception {
		StubServerSetting.start();
	}

	@Test
	public void start() throws Exception {
		Host host = new Host().launch();
		String login = System.getProperty("login", "");
		// The split is at the first colon, so the password may itself hold colons: "a@b:p:q" gives
		// user "a@b" and password "p:q". Without a colon no login is tried.
		if (login.contains(":")) {
			host.login(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
		}
		host.print("start");
		// Blank segments, as from a trailing semicolon or an unset property, are skipped. Each
		// step's output is labelled with its trimmed text.
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.trim().length() > 0) {
				host.steps(step);
				host.print(step.trim());
			}
		}
		// Without a shot property the image goes to target/start.png.
		host.shot(System.getProperty("shot", "target/start.png"));
	}
}
