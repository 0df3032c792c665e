/*
 * Checks the app's data layer with no screens: the parser turning server JSON into Response
 * objects, the date helpers, and the POI and drop pin models stored through the app's context.
 * Each test calls static methods directly with the Robolectric application context; the POI test
 * expects an empty table at its start.
 */
package com.bralerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bralerex.model.DropPinModel;
import com.bralerex.model.POIS;
import com.bralerex.model.Response;
import com.bralerex.model.RestrictedAreas;
import com.bralerex.parser.CartografreeParser;
import com.bralerex.utils.DateTimeFormatter;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void parserRepliesBecomeSuccessOrFailureWithTheServersMessage() throws Exception {
		Response<HashMap<String, String>> ok = CartografreeParser.parseLoginDetails(
				"{\"responseCode\":200,\"responseMessage\":\"OK\",\"AuthToken\":\"tok\",\"Id\":\"7\"}");
		assertTrue(ok.isSuccess());
		assertEquals("tok", ok.getResult().get("AuthToken"));
		assertEquals("7", ok.getResult().get("userId"));

		Response<HashMap<String, String>> refused = CartografreeParser.parseLoginDetails(
				"{\"responseCode\":401,\"responseMessage\":\"Wrong password\"}");
		assertFalse(refused.isSuccess());
		assertEquals("Wrong password", refused.getServerMessage());
	}

	@Test
	public void aRestrictedAreaKeepsEachOfItsPoints() throws Exception {
		// One area with two locations yields two entries, one per point, each repeating the area
		// name and keeping latitude as the JSON string.
		ArrayList<RestrictedAreas> points = CartografreeParser.parseRestrictedAreas("{\"responseCode\":200,\"responseMessage\":\"OK\",\"Restricted\":[{\"Name\":\"Daly Chutes\",\"Locations\":["
				+ "{\"Latitude\":\"40.621\",\"Longitude\":\"-111.494\",\"Altitude\":\"2500\"},{\"Latitude\":\"40.623\",\"Longitude\":\"-111.497\",\"Altitude\":\"2520\"}]}]}").getResult();
		assertEquals(2, points.size());
		assertEquals("Daly Chutes", points.get(0).name);
		assertEquals("40.621", points.get(0).latitude);
		assertEquals("Daly Chutes", points.get(1).name);
		assertEquals("40.623", points.get(1).latitude);
	}

	@Test
	public void utcDateStringsReadHourTwelveAsNoon() {
		// Hour 12 must be read as noon, not midnight; the expected instant is given in epoch
		// milliseconds.
		assertEquals(new Date(1420461000000L), DateTimeFormatter.getDateInUTC("January, 05 2015 12:30:00"));
		// In the resort's zone noon UTC is still the same day; midnight UTC was the day before.
		TimeZone zone = TimeZone.getDefault();
		// The default time zone is JVM-wide, so it is set for this check and restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Denver"));
		try {
			assertEquals("01/05/2015", DateTimeFormatter.getDateStringInUTC("January, 05 2015 12:30:00"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void dateToStringTextIsReadInTheChosenLanguage() {
		// The expected strings come from SimpleDateFormat with the default locale, so each helper
		// must format with that same locale after the switch to French.
		Utils.setLanguageLocale(context, "fr");
		Calendar day = Calendar.getInstance();
		day.set(2015, Calendar.JANUARY, 5, 14, 30, 0);
		assertEquals(new SimpleDateFormat(DateTimeFormatter.FORMAT_MMM_DD_YYYY_HH_MM_A).format(day.getTime()), DateTimeFormatter.getDateForReservation(day));
		// The second helper parses Date.toString text with the EEE MMM dd pattern and reformats it
		// as MMMM dd, yyyy.
		assertEquals(new SimpleDateFormat("MMMM dd, yyyy").format(day.getTime()),
				DateTimeFormatter.getDateInFormatForFormat(day.getTime().toString(), "MMMM dd, yyyy", DateTimeFormatter.FORMAT_EEE_MMM_DD_HH_MM_SS_ZZZ_YYY));
	}

	@Test
	public void aThrowableMakesAResponseAFailureWithAMessage() {
		// A fresh Response counts as success; setting a throwable turns it into a failure and
		// supplies a non-null message.
		Response<String> response = new Response<String>();
		assertTrue(response.isSuccess());
		response.setThrowable(new IOException("refused"));
		assertFalse(response.isSuccess());
		assertNotNull(response.getServerMessage());
	}

	@Test
	public void providerRoundTripsPoisAsTheModelsUseIt() {
		assertEquals(0, POIS.getcount(context));
		long id = POIS.insertPOI(context, poi("Snow Park Lodge", "Lodge"));
		POIS.insertPOI(context, poi("Carpenter Express", "Lift"));
		POIS.insertPOI(context, poi("Lookout Cam", "Webcam"));
		// insertPOI returns the new row's id, which must be positive.
		assertTrue(id > 0);
		assertEquals(3, POIS.getcount(context));

		// The lowercase query matches the row whose name and category hold Lodge, so the search
		// ignores case; the lift row doesn't match.
		ArrayList<HashMap<String, String>> found = POIS.SearchNameOrCategory(context, "lodge");
		assertEquals(1, found.size());
		assertEquals("Snow Park Lodge", found.get(0).get("Name"));
		// Webcams are left out of a search even when the name matches.
		assertTrue(POIS.SearchNameOrCategory(context, "cam").isEmpty());
	}

	@Test
	public void dropPinsAreKeptUntilMarkedUploaded() {
		DropPinModel pin = new DropPinModel();
		pin.Description = "Lost glove";
		pin.Latitude = "40.62";
		pin.Longitude = "-111.49";
		// The same model object is inserted twice, giving two rows, both with status False.
		long first = DropPinModel.insertDropPin(context, pin, "False");
		DropPinModel.insertDropPin(context, pin, "False");
		assertEquals(2, DropPinModel.getAllDropPinstoUpload(context).size());

		// updatestatus takes row ids as strings; marking the first leaves one to upload, while
		// getcount still counts both rows.
		DropPinModel.updatestatus(context, new ArrayList<String>(Collections.singletonList(String.valueOf(first))));
		assertEquals(1, DropPinModel.getAllDropPinstoUpload(context).size());
		assertEquals(2, DropPinModel.getcount(context));
	}

	/**
	 * Only name and category vary; every POI gets the same coordinates.
	 */
	private static POIS poi(String name, String category) {
		POIS poi = new POIS();
		poi.Name = name;
		poi.Category = category;
		poi.Latitude = "40.6";
		poi.Longitude = "-111.5";
		return poi;
	}
}
