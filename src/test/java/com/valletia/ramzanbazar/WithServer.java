package com.valletia.ramzanbazar;

import com.valletia.ramzanbazar.helper.Constants;
import com.valletia.ramzanbazar.helper.MainContainer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import pricecontrol.PriceControlServer;

/** Tests that run against the price-control server's replacement, started afresh for each test. */
public abstract class WithServer {

	protected PriceControlServer server;

	@Before
	public void startServer() throws Exception {
		// A new process starts with the app's static state empty; one sandbox serves many tests.
		MainContainer.districtID = 0;
		Constants.pathEvent = null;
		server = Host.startServer(Paths.get("stubs/data.json"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The surveys that the server has kept, oldest first. */
	protected List<JSONObject> received() throws Exception {
		List<JSONObject> surveys = new ArrayList<>();
		for (String line : Files.readAllLines(server.surveys()))
			surveys.add(new JSONObject(line));
		return surveys;
	}
}
