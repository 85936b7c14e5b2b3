package com.valletia.ramzanbazar;

import com.valletia.ramzanbazar.helper.Constants;
import com.valletia.ramzanbazar.helper.MainContainer;

import java.nio.file.Files;
import java.nio.file.Path;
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

	/** A change to the server's data, made between two requests of a test. */
	protected interface DataChange {
		void apply(JSONObject data) throws Exception;
	}

	/** Starts the server again on stubs/data.json with the given change. */
	protected void restartServer(DataChange change) throws Exception {
		server.stop();
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json"))));
		change.apply(data);
		Path changed = Files.createTempFile("data", ".json");
		Files.write(changed, data.toString().getBytes());
		server = Host.startServer(changed);
	}

	/** The surveys that the server has kept, oldest first. */
	protected List<JSONObject> received() throws Exception {
		List<JSONObject> surveys = new ArrayList<>();
		for (String line : Files.readAllLines(server.surveys()))
			surveys.add(new JSONObject(line));
		return surveys;
	}
}
