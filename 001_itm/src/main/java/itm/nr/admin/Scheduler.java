package itm.nr.admin;

import itm.nr.util.LineParser;
import itm.nr.util.Log;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

/**
 *	A queue for IndexEntry messages and utility functions.
 *
 *	When acting as a queue, takeNext() will return the next element or null if
 *	there are none.
 */
public class Scheduler
{
	/**
	 * Kept in isBefore order; takeNext only ever looks at the first element.
	 */
	private static Vector messages = new Vector();
	private static String fileName;
	
	/** 
	 *	Loads message schedule from file.
	 *
	 *	Line format is: date recurrance user NRCPCommand
	 *
	 *	@param fname	The file to load.
	 *	@throws	java.io.IOException		If load failed.
	 */
	public static void load(String fname) throws IOException
	{
		fileName = fname;
		DataInputStream reader = new DataInputStream(new FileInputStream(fileName));
		Vector lines = new Vector();
		String line;
		while (true) {
			line = reader.readLine();
			if (line == null) {
				break;
			}
			lines.addElement(line);
		}
		reader.close();
		// Each add rewrites the file, so it is read to the end first.
		for (int l=0; l<lines.size(); ++l) {
			Vector parts = LineParser.split((String) lines.elementAt(l));
			// Fields 0 to 2 are date, type and user; the command is the rest of the line after the
			// quoted user, exactly as saved.
			String msg = (String) lines.elementAt(l);
			msg = msg.substring(msg.indexOf('"', msg.indexOf('"') + 1) + 2);
			add(DateFormatter.parse((String) parts.elementAt(0)), msg, new Integer(
						(String) parts.elementAt(1)), (String) parts.elementAt(2));
		}
		// Messages already due at load are taken off without being sent; recurring ones are
		// re-added at later times until none is due.
		while (takeNext() != null) {
		}
	}
	
	/** 
	 *	Adds a message to the schedule queue.
	 *
	 *	@param date	The time and date the message should be sent.
	 *	@param msg	The NRCP command to send.
	 *	@param type	Type of recurrance this message is for.
	 *	@param user	The admin user that should created the message.
	 */
	public synchronized static void add(Date date, String msg, int type, String user)
	{
		Date nextTime = date;
		// weekday messages falling on a weekend move to the next Monday
		if (type == IndexEntry.CODE_WEEKDAYS &&
		    (date.getDay() == 0 || date.getDay() == 6)) {
			nextTime = new Date(date.getTime());
			if (date.getDay() == 0) {
				nextTime.setDate(nextTime.getDate() + 1);
			}
			else {
				nextTime.setDate(nextTime.getDate() + 2);
			}
		}
		IndexEntry nextMsg = new IndexEntry(nextTime, msg, type, user);
		int i;
		// Inserted before the first message it precedes, or appended if it precedes none, so order
		// is kept.
		for (i=0; i<messages.size(); ++i) {
			if (nextMsg.isBefore((IndexEntry) messages.elementAt(i))) {
				break;
			}
		}
		messages.insertElementAt(nextMsg, i);
		save();
	}
	
	/** 
	 *	Removes a message from the schedule.
	 *
	 *	@param date	The time and date the message should be sent at.
	 *	@param msg	The NRCP command to send.
	 *	@param type	Type of recurrance this message is for.
	 *	@param user	The admin user that should created the message.
	 */
	public synchronized static void remove(Date date, String msg, int type, String user)
	{
		IndexEntry sm = new IndexEntry(date, msg, type, user);
		for (int i=0; i<messages.size(); ++i) {
			// Only the first matching message is removed.
			if (((IndexEntry) messages.elementAt(i)).equals(sm)) {
				messages.removeElementAt(i);
				save();
				return;
			}
		}
	}
	
	/** 
	 *	Removes all messages by user.
	 *
	 *	@param user	The admin user.
	 */
	public synchronized static void removeUser(String user)
	{
		for (int i=0; i<messages.size(); ++i) {
			if (((IndexEntry) messages.elementAt(i)).value.equals(user)) {
				messages.removeElementAt(i);
				// Steps back because removeElementAt shifts later elements down one place.
				--i;
			}
		}
		save();
	}
	
	/** 
	 *	Takes the next message off the queue.
	 *
	 *	@return	The message to be sent, or null if there is None.
	 */
	public synchronized static IndexEntry takeNext()
	{
		try {
			IndexEntry sm = (IndexEntry) messages.elementAt(0);
			// The queue is sorted, so if the head is not due, nothing is.
			if (new Date().before(sm.date)) {
				return null;
			}
			messages.removeElementAt(0);
			Date nextDate = new Date(sm.date.getTime());
			switch (sm.code) {
				case IndexEntry.CODE_HOURLY:
					int oldDay = nextDate.getDate();
					// Date normalises hour 24 to 00:00 on the next day.
					nextDate.setHours(nextDate.getHours() + 1);
					if (nextDate.getHours() == 0) {
						if (nextDate.getDate() == oldDay) {
							nextDate.setDate(oldDay + 1);
						}
					}
					Log.log("Schedule", nextDate.toString(), 2);
					break;
				case IndexEntry.CODE_DAILY:
					nextDate.setDate(nextDate.getDate() + 1);
					break;
				case IndexEntry.CODE_WEEKDAYS:
					int day;
					switch (nextDate.getDay()) {
						// Friday adds 3 days and Saturday adds 2, reaching Monday; other days add
						// 1.
						case 5:		// Friday
							day = 3;
							break;
						case 6:		// Saturday
							day = 2;
							break;
						default:
							day = 1;
					}
					nextDate.setDate(nextDate.getDate() + day);
					break;
				case IndexEntry.CODE_WEEKLY:
					nextDate.setDate(nextDate.getDate() + 7);
					break;
				case IndexEntry.CODE_MONTHLY:
					// Date is lenient, so 31 January plus one month rolls over into early March.
					nextDate.setMonth(nextDate.getMonth() + 1);
					break;
				case IndexEntry.CODE_YEARLY:
					nextDate.setYear(nextDate.getYear() + 1);
					break;
				default:
					// Don't store non-recurring messages
					save();
					return sm;
			}
			add(nextDate, sm.name, sm.code, sm.value);
			save();
			return sm;
		}
		catch (ArrayIndexOutOfBoundsException e) {
			// Thrown by elementAt(0) when the queue is empty.
			return null;
		}
	}
	
	/** 
	 *	Returns the list of messages that are scheduled.
	 *
	 *	@return	A Vector of IndexEntry objects.
	 */
	public synchronized static Vector getList()
	{
		// Returns the live vector, so changes made through it alter the queue.
		return messages;
	}
	
	/** 
	 *	Saves file, if possible, for persistence and future loading.
	 *	Errors are logged.
	 */
	private static void save()
	{
		try {
			// Truncates and rewrites the whole file on every change.
			PrintStream pout = new PrintStream(new FileOutputStream(fileName));
			IndexEntry sm;
			for (int i=0; i<messages.size(); ++i) {
				sm = (IndexEntry) messages.elementAt(i);
				if (sm.value != null) {
					// The user is quoted so it parses back as one field in load.
					pout.println(DateFormatter.format(sm.date) + " " + sm.code + " \"" + sm.value + "\" " + sm.name);
				}
				else {
					pout.println(DateFormatter.format(sm.date) + " " + sm.code + " " + sm.name);
				}
			}
			pout.close();
		}
		catch (IOException e) {
			Log.log(name(), e, "while saving");
		}
	}
	
	/** 
	 *	Returns the name of the scheduler, for use in logging.
	 *
	 *	@return	The name as a String.
	 */
	private static String name()
	{
		return "Schedule";
	}
	
}
