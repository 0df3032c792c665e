// Stand-in server part (no real service): the resort's own service: weather, snow, lift and run statuses, the event calendar, lodging, lift ticket season, setup and pricing, and a billing stand-in for the pre-purchase order that records it and takes no payment.
package standin.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import standin.server.ResortServer.Call;
import standin.server.ResortServer.Reply;

class ResortService {

	/** The service's date form, with no zone. */
	private static final String DATE = "yyyy-MM-dd'T'HH:mm:ss";

	private final JsonNode seed;
	final ArrayNode orders = ResortServer.array();
	volatile boolean paymentsTaken;

	ResortService(JsonNode seed) {
		this.seed = seed;
	}

	Reply handle(Call c) throws Exception {
		if (c.path.equals("/mountain/getcurrentweather")) {
			JsonNode weather = seed.path("weather");
			ObjectNode reply = ResortServer.object();
			ArrayNode forecasts = reply.putArray("Forecasts");
			int day = 0;
			for (JsonNode forecast : weather.path("Forecasts")) {
				ObjectNode item = forecasts.addObject();
				// The icon goes without its scheme, as "//host/path".
				item.put("IconUrl", "//" + c.host() + forecast.path("Icon").asText());
				item.put("Day", date(ResortServer.daysFromToday(day++).getTime()));
				item.put("HighTemp", forecast.path("HighTemp").asText());
				item.put("LowTemp", forecast.path("LowTemp").asText());
			}
			ObjectNode current = reply.putObject("CurrentWeather");
			current.putAll((ObjectNode) weather.path("CurrentWeather"));
			current.put("LastReadingTime", date(new Date()));
			return Reply.json(reply);
		} else if (c.path.equals("/mountain/getdailysnowtotals")) {
			ObjectNode reply = ResortServer.object();
			reply.putAll((ObjectNode) seed.path("snow"));
			Calendar updated = ResortServer.today();
			updated.add(Calendar.HOUR_OF_DAY, seed.path("snow").path("ReportHour").asInt());
			reply.remove("ReportHour");
			reply.put("ReportDate", date(ResortServer.today().getTime()));
			reply.put("UpdatedDateTime", date(updated.getTime()));
			return Reply.json(reply);
		} else if (c.path.equals("/mountain/getcurrentliftstatuses")) {
			ObjectNode reply = ResortServer.object();
			reply.put("Lifts", seed.path("lifts"));
			ObjectNode summary = reply.putObject("OpenLiftsSummary");
			summary.put("CurrentOpenLifts", count(seed.path("lifts"), "CurrentLiftStatus", "Open", null, null));
			summary.put("ScheduledOpenLifts", count(seed.path("lifts"), "ScheduledLiftStatus", "Open", null, null));
			summary.put("TotalLifts", seed.path("lifts").size());
			return Reply.json(reply);
		} else if (c.path.equals("/mountain/getcurrentrunstatuses")) {
			JsonNode runs = seed.path("skiRuns");
			ObjectNode reply = ResortServer.object();
			reply.put("SkiRuns", runs);
			ObjectNode summary = reply.putObject("OpenRunsSummary");
			summary.put("CurrentBowlsOpen", count(runs, "RunType", "Bowl", "RunStatus", "Open"));
			summary.put("CurrentGroomedRuns", count(runs, "GroomedStatus", "Groomed", null, null));
			summary.put("CurrentRunsOpen", count(runs, "RunStatus", "Open", null, null));
			summary.put("TotalBowls", count(runs, "RunType", "Bowl", null, null));
			summary.put("TotalRuns", runs.size());
			return Reply.json(reply);
		} else if (c.path.equals("/eventcalendar/getallevents")) {
			ArrayNode reply = ResortServer.array();
			for (JsonNode event : seed.path("calendarEvents")) {
				Calendar when = ResortServer.daysFromToday(event.path("InDays").asInt());
				when.add(Calendar.HOUR_OF_DAY, event.path("Hour").asInt());
				ObjectNode item = reply.addObject();
				item.put("EventDate", date(when.getTime()));
				// Picture addresses go without their scheme; the app puts "http://" in front.
				item.put("EventImageUrl", c.host() + event.path("EventImageUrl").asText());
				for (String field : new String[] { "EventInfo", "EventTitle", "Content", "AdditionalContent", "Links" }) {
					item.put(field, event.path(field));
				}
			}
			return Reply.json(reply);
		} else if (c.path.equals("/lodging/getalllodgingcomplexes")) {
			ArrayNode reply = ResortServer.array();
			for (JsonNode lodge : seed.path("lodging")) {
				ObjectNode item = reply.addObject();
				item.putAll((ObjectNode) lodge);
				item.put("WinterImageUrl", c.host() + lodge.path("WinterImageUrl").asText());
				item.put("SummerImageUrl", c.host() + lodge.path("SummerImageUrl").asText());
			}
			return Reply.json(reply);
		} else if (c.path.equals("/tickets/getsellableticketseason")) {
			return Reply.json(season());
		} else if (c.path.equals("/tickets/getticketsetupinfo") || c.path.equals("/tickets/getpricingfortickets")) {
			return setup(c.json != null ? c.json.path("InitialTicketDate").asText() : "");
		} else if (c.path.equals("/orders/processprepurchaseorder")) {
			return order(c);
		}
		return null;
	}

	/** The season on sale: it started some days ago and runs some days on, as the seed says. */
	ObjectNode season() {
		JsonNode tickets = seed.path("tickets");
		ObjectNode season = ResortServer.object();
		season.put("SeasonStartDate", date(ResortServer.daysFromToday(-tickets.path("SeasonStartedDaysAgo").asInt()).getTime()));
		season.put("SeasonEndDate", date(seasonEnd().getTime()));
		return season;
	}

	private Calendar seasonEnd() {
		return ResortServer.daysFromToday(seed.path("tickets").path("SeasonDaysLeft").asInt());
	}

	/** What can be sold from the first ski day on: days left in the season, holidays, products and prices. */
	private Reply setup(String initial) throws ParseException {
		JsonNode tickets = seed.path("tickets");
		Calendar first = ResortServer.today();
		if (initial.length() > 0) {
			first.setTime(new SimpleDateFormat(DATE, Locale.US).parse(initial));
		}
		first.set(Calendar.HOUR_OF_DAY, 0);
		first.set(Calendar.MINUTE, 0);
		first.set(Calendar.SECOND, 0);
		first.set(Calendar.MILLISECOND, 0);
		if (first.before(ResortServer.today()) || first.after(seasonEnd())) {
			ObjectNode refusal = ResortServer.object();
			refusal.put("Message", "Tickets are sold for days from today to " + format(seasonEnd()));
			return Reply.json(refusal);
		}
		long daysLeft = (seasonEnd().getTimeInMillis() - first.getTimeInMillis()) / 86400000L + 1;
		int days = (int) Math.min(tickets.path("DaysAvailableToSell").asInt(), daysLeft);
		ObjectNode reply = ResortServer.object();
		reply.put("CanSellGuaranteedTickets", true);
		reply.put("CanSellFlexibleTickets", tickets.path("CanSellFlexibleTickets").asBoolean());
		reply.put("NumberOfDaysAvailableToSell", days);
		ArrayNode holidays = reply.putArray("HolidayDates");
		Calendar day = (Calendar) first.clone();
		for (int i = 0; i < days; i++) {
			for (JsonNode holiday : tickets.path("Holidays")) {
				if (holiday.asText().equals(new SimpleDateFormat("MM-dd", Locale.US).format(day.getTime()))) {
					holidays.add(date(day.getTime()));
				}
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		reply.put("ProductsAvailable", tickets.path("Products"));
		return Reply.json(reply);
	}

	/** Records the order; the card is never charged unless a test has said payments are taken. */
	private Reply order(Call c) {
		JsonNode order = c.json != null ? c.json.path("PrePurchaseOrder") : null;
		if (order == null || !order.path("TicketOrder").path("GuaranteedTicketLineItems").isArray()) {
			ObjectNode refusal = ResortServer.object();
			refusal.put("Message", "The order has no tickets");
			return Reply.json(refusal);
		}
		String number = "SO" + (1001 + orders.size());
		ObjectNode record = orders.addObject();
		record.put("OrderNumber", number);
		record.put("PrePurchaseOrder", order);
		record.put("Paid", paymentsTaken);
		ObjectNode reply = ResortServer.object();
		reply.put("OrderNumber", number);
		reply.put("CreditCardPaymentStatus", paymentsTaken ? "Paid" : "Unpaid");
		reply.put("CreditCardProcessorErrorMessage", paymentsTaken ? "" : "Payment not taken: this billing stand-in charges no cards");
		reply.put("ConfirmationUrl", "");
		return Reply.json(reply);
	}

	private static int count(JsonNode list, String field, String value, String andField, String andValue) {
		int n = 0;
		for (JsonNode item : list) {
			if (item.path(field).asText().equalsIgnoreCase(value) && (andField == null || item.path(andField).asText().equalsIgnoreCase(andValue))) {
				n++;
			}
		}
		return n;
	}

	private static String date(Date date) {
		return ResortServer.format(DATE, date, false);
	}

	private static String format(Calendar day) {
		return ResortServer.format("MMMM d, yyyy", day.getTime(), false);
	}
}
