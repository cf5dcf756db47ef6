/*
 * Turns a calendar JSON feed into a display list that keeps only events starting today or later.
 * The instance parse reads each entry of the items array into a CalendarItem and flattens its
 * start and end into space-separated strings. Entries whose required fields fail are dropped. It
 * then adds a Today placeholder when no kept event falls on the current day, and inserts a header
 * row before the first event of each date. The static parse runs this work on the AsyncTask thread
 * pool and passes its delegate as the post-execute callback.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.norvario.core.base.BaseParser;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GCalendarParser extends BaseParser<CalendarItem>
{

	/**
	 * Passes the three callbacks and the feed straight to BaseParser; the static parse below
	 * passes null for the first two.
	 */
	protected GCalendarParser(Delegate preExecute
			, Delegate backgroundExecute
			, ReturnDelegate<Vector<CalendarItem>> postExecute
			, String feed)
	{
		super(preExecute, backgroundExecute, postExecute, feed);
	}

	@Override
	public Vector<CalendarItem> parse(String itemFeed)
	{
		// events collects the kept items in feed order; the placeholder and the day headers are
		// added to it after the loop.
		ArrayList<CalendarItem> events = new ArrayList<>();
		ArrayList<CalendarItem> recurring = new ArrayList<>();
		try
		{
			String json = getSourceString(itemFeed);
			JSONObject calendarJSON = new JSONObject(json);
			// Any failure reading or parsing the feed returns null rather than a list that
			// claims there are no events.
			JSONArray calendar = calendarJSON.getJSONArray("items");
			for (int i = 0; i < calendar.length(); i++)
			{
				// Each entry has its own try, so an entry missing htmlLink, summary, start or end
				// is skipped while the other entries are kept.
				try
				{
					JSONObject jObject = calendar.getJSONObject(i);
					CalendarItem item = new CalendarItem();

					item.setHtmlLink(jObject.getString("htmlLink"));
					item.setTitle(jObject.getString("summary"));

					// description and location are optional; getString throws on a missing key,
					// and the item gets fixed placeholder text instead.
					try
					{
						item.setDescription(jObject.getString("description"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
						item.setDescription("No description");
					}
					try
					{
						item.setAddress(jObject.getString("location"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
						item.setAddress("No location");
					}

					JSONObject start = jObject.getJSONObject("start");
					try
					{
						// A timed start has its dashes and the T separator replaced by spaces
						// before it is passed with 1. For example, 2020-01-05T09:30:00 becomes
						// 2020 01 05 09:30:00.
						String dateTime = (String) start.get("dateTime");
						if (dateTime.contains("-"))
						{
							dateTime = dateTime.replaceAll("-", " ");
						}
						if (dateTime.contains("T"))
						{
							dateTime = dateTime.replaceAll("T", " ");
						}
						item.setStartDate(dateTime, 1);
					}
					catch (Exception e)
					{
						// All-day events only carry a date
						String date = (String) start.get("date");
						// A date such as 2020-01-05 becomes 2020 01 05 and is passed with 2. If
						// date is also absent, get throws here and the entry's catch skips the
						// whole item.
						if (date.contains("-"))
						{
							date = date.replaceAll("-", " ");
						}
						item.setStartDate(date, 2);
					}

					// The end is converted the same way as the start, with the same fallback to
					// the date-only field.
					JSONObject end = jObject.getJSONObject("end");
					try
					{
						String dateTime = (String) end.get("dateTime");
						if (dateTime.contains("-"))
						{
							dateTime = dateTime.replaceAll("-", " ");
						}
						if (dateTime.contains("T"))
						{
							dateTime = dateTime.replaceAll("T", " ");
						}
						item.setEndDate(dateTime, 1);
					}
					catch (Exception e)
					{
						String date = (String) end.get("date");
						if (date.contains("-"))
						{
							date = date.replaceAll("-", " ");
						}
						item.setEndDate(date, 2);
					}

					Calendar now = Calendar.getInstance();
					Calendar startDay = Calendar.getInstance();
					startDay.setTime(item.getStartDate());

					// An event is upcoming when its year is later, or when it is the same year and
					// its day-of-year is no earlier than today's. For example, with today on day
					// 40, a start on day 40 of this year is kept and day 39 is not.
					boolean upcoming = startDay.get(Calendar.YEAR) > now.get(Calendar.YEAR)
							|| (startDay.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
							startDay.get(Calendar.DAY_OF_YEAR) >= now.get(Calendar.DAY_OF_YEAR));

					// Past events that recur are collected once per title
					if (!upcoming)
					{
						try
						{
							// Used only as a presence check: getJSONArray throws when there is no
							// recurrence array, so non-recurring past events stop here.
							jObject.getJSONArray("recurrence");
							boolean exists = false;
							if (!recurring.isEmpty())
							{
								for (CalendarItem iter : recurring)
								{
									if (StringUtils.equalsIgnoreCase(iter.getTitle(), item.getTitle()))
									{
										exists = true;
									}
								}
							}
							if (!exists)
							{
								recurring.add(item);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					// Same test as upcoming; only items passing it reach the returned list.
					if (startDay.get(Calendar.YEAR) > now.get(Calendar.YEAR)
							|| (startDay.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
							startDay.get(Calendar.DAY_OF_YEAR) >= now.get(Calendar.DAY_OF_YEAR)))
					{
						events.add(item);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		boolean contains = false;

		// Looks for any kept event on the current calendar day. The year check stops the same day
		// number in a later year from matching.
		for (CalendarItem iter : events)
		{
			Calendar now = Calendar.getInstance();
			Calendar startDay = Calendar.getInstance();
			startDay.setTime(iter.getStartDate());
			if (now.get(Calendar.DAY_OF_YEAR) == startDay.get(Calendar.DAY_OF_YEAR)
					&& now.get(Calendar.YEAR) == startDay.get(Calendar.YEAR))
			{
				contains = true;
			}
		}

		if (!contains)
		{
			CalendarItem todayItem = new CalendarItem();
			todayItem.setTitle("Today");
			// The description separates an empty result from one whose events all fall on later
			// days.
			if (events.size() == 0)
			{
				todayItem.setDescription("There are currently no upcoming events.");
			}
			else
			{
				todayItem.setDescription("There are currently no events for today.");
			}
			// Dated now, so the header loop gives the placeholder today's header.
			todayItem.setStartDate(new Date());
			// The placeholder goes before all feed events, which all start on later days.
			events.add(0, todayItem);
		}

		// Insert a day header before the first event of each day
		String prevString = "";
		for (int i = 0; i < events.size(); i++)
		{
			CalendarItem item = events.get(i);
			CalendarItem header = new CalendarItem();
			// Headers show and compare the weekday, month name and day in English, e.g. Sunday,
			// January 05.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd", Locale.ENGLISH);
			if (i > 0)
			{
				// i-1 always points at an event, never a header, because the loop steps past each
				// event it has just given a header.
				prevString = sdf.format(events.get(i - 1).getStartDate());
			}

			if (i == 0 || !prevString.equals(sdf.format(item.getStartDate())))
			{
				header.setStartDate(item.getStartDate());
				header.setEndDate(item.getEndDate());
				header.setTitle(sdf.format(item.getStartDate()));
				header.setStyle(2);
				// add(i++, header) puts the header at i and shifts the event to i+1, and i is left
				// on that event so the loop's own increment moves past it. For example, [A Mon, B
				// Mon, C Tue] becomes [Mon, A, B, Tue, C].
				events.add(i++, header);
			}
		}

		return new Vector<>(events);
	}

	public static void parse(ReturnDelegate<Vector<CalendarItem>> delegate, String feed)
	{
		// The thread pool executor lets this run alongside other AsyncTasks instead of queuing
		// behind them on the serial executor.
		new GCalendarParser(null, null, delegate, feed).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
