package com.lanbera.quest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Search index holding the entries, properties and segment offsets
 * of an index, and giving access to its data files.
 */
public class SearchIndex implements ResourceLoader
{
 public static final int MAGIC_NUMBER = 0xCEDEBADE;

 public static final long MODE_NONE = 0;
 public static final long MODE_FIRST = 1;
 public static final long MODE_SECOND = 2;

 /**
  * Format version number stored in the serialized data.
  */
 protected long version = getFormatVersion();

 /**
  * Revision number of the index.
  */
 protected long revision = 0;

 protected Hashtable entries = new Hashtable();
 protected Vector entryList = new Vector();
 protected String name;
 protected long createdAt;
 protected long updatedAt;

 protected Properties properties = new Properties();
 private boolean creating = true;

 protected ResourceLoader owner;

 /**
  * Segment count, stored along with the segment offsets.
  */
 int segmentCount = 0;

 long[] segments;

 Hashtable offsets = new Hashtable();

 /**
  * Start time of the period indexed.
  */
 protected long startTime = 0;
 /**
  * End time of the period indexed.
  */
 protected long endTime = 0;

 /**
  * Creates a new search index for reading.
  */
 public SearchIndex() {
  owner = this;
 }

 /**
  * Creates a new search index for reading.
  */
 public SearchIndex(ResourceLoader owner) {
  this.owner = owner;
 }

 /**
  * Creates a new search index for writing under the given name.
  */
 public SearchIndex(String name) {
  this.name = name;
  this.creating = false;
  this.owner = this;
  setStartTime(System.currentTimeMillis());
 }

 public InputStream openResource(String name) throws IOException {
  if (name.startsWith(":")) {
   name = name.substring(1);
   int i = name.lastIndexOf("/");
   if (i != -1) {
    name = name.substring(i + 1);
   }
   name = name + ".dat";
   InputStream in = ClassLoader.getSystemResourceAsStream(name);
   if (in == null) {
    throw new IOException("Can't open " + name);
   }
   return in;
  }
  throw new IOException("Wrong usage.");
 }

 public InputStream openEntry(String entryName) throws IOException {
  return new PagedInputStream(owner, getFileName(entryName), this);
 }

 public synchronized int entryCount() {
  return entries.size();
 }

 public static long getFormatVersion() {
  return 298120601L;
 }

 public InputStream openDefaultStream() throws IOException {
  return new PagedInputStream(owner, getDataFileName(), this);
 }

 /**
  * Sets revision number for the SearchCard.
  */
 public synchronized void setRevision(long revision) {
  this.revision = revision;
 }

 /**
  * Returns revision number for the SearchCard.
  */
 public synchronized long getRevision() {
  return this.revision;
 }

 /**
  * Returns version number for the SearchCard.
  * The version number is set when the SearchCard is created and
  * stored in the serialized data.
  * It's not set by the user.
  */
 public long getVersion() {
  return version;
 }

 /**
  * Sets the end time until which the entries are captured.
  */
 public void setEndTime(long endTime) {
  this.endTime = endTime;
 }

 /**
  * Gets the end time until which the entries are captured.
  */
 public long getEndTime() {
  return this.endTime;
 }

 /**
  * Sets the start time from which the entries are captured.
  */
 public void setStartTime(long startTime) {
  this.startTime = startTime;
 }

 /**
  * Gets the start time from which the entries are captured.
  */
 public long getStartTime() {
  return this.startTime;
 }

 /**
  * Adds a new entry taken from the given source and registers it under its name.
  */
 public synchronized void addEntry(RecordSource source, int word_count) {
  StoredItem e = new StoredItem();
  e.name = source.getTitle();
  e.count = word_count;
  e.type = source.getCount();
  e.payload = source.getIndex();
  entries.put(e.name.toLowerCase(), e);
  entryList.addElement(e);
 }

 /**
  * Adds a new entry of the given type and registers it under its name.
  */
 public synchronized void addEntry(String name, int type, int word_count) {
  StoredItem e = new StoredItem();
  e.name = name;
  e.count = word_count;
  e.type = type;
  e.payload = DataTypeFactory.createRegistry(type);
  entries.put(e.name.toLowerCase(), e);
  entryList.addElement(e);
 }

 /**
  * Retuns creation date of this SearchCard
  */
 public synchronized long getCreatedAt() {
  return createdAt;
 }

 /**
  * Sets creation date of this SearchCard.
  */
 public synchronized void setCreatedAt(long createdAt) {
  this.createdAt = createdAt;
 }

 /**
  * Get an entry registered by name.
  */
 public synchronized StoredItem getEntry(String name) {
  return (StoredItem) entries.get(name.toLowerCase());
 }

 /**
  * Gets an enumeration of entries in sorted order.
  */
 public synchronized Enumeration sortedEntries() {
  Vector v = new Vector(10);

  for (Enumeration e = entries.elements(); e.hasMoreElements(); ) {
   StoredItem newEntry = (StoredItem) e.nextElement();
   // Search for location to put
   int i = 0;
   for (Enumeration ins = v.elements(); ins.hasMoreElements(); ) {
    StoredItem g = (StoredItem) ins.nextElement();
    if (g.getName().compareTo(newEntry.getName()) < 0) {
     break;
    }

    i++;
   }
   if (i == v.size()) v.addElement(newEntry);
   else v.insertElementAt(newEntry, i);
  }

  return v.elements();
 }

 public synchronized Enumeration getEntryNames() {
  Vector v = new Vector();
  for (Enumeration e = entries.elements(); e.hasMoreElements(); ) {
   StoredItem entry = (StoredItem) e.nextElement();
   v.addElement(entry.getName());
  }

  return v.elements();
 }

 /**
  * Returns the updated date of the index.
  */
 public long getUpdatedAt() {
  return updatedAt;
 }

 /**
  * Sets updated date of the index.
  */
 public void setUpdatedAt(long updatedAt) {
  this.updatedAt = updatedAt;
 }

 /**
  * Sets the segment count and the segment offsets.
  */
 public void setSegments(int segCount, Vector offsets) {
  segmentCount = segCount;
  segments = new long[offsets.size()];
  int i = 0;
  for (Enumeration e = offsets.elements(); e.hasMoreElements(); ) {
   Long val = (Long) e.nextElement();
   this.segments[i++] = val.longValue();
  }
 }

 public int getSegmentCount() {
  return segmentCount;
 }

 public long getSegment(int segno) {
  if (segments == null) return -1;

  if (segno < segments.length && segno >= 0) return segments[segno];
  else return -1;
 }

 /**
  * Register a property
  */
 public synchronized void setProperty(String key, String value) {
  properties.put(key, value);
 }

 /**
  * Get a property
  */
 public synchronized String getProperty(String key) {
  return properties.getProperty(key);
 }

 /**
  * Remove a property
  */
 public synchronized void removeProperty(String key) {
  properties.remove(key);
 }

 /**
  * Reads a serialized SearchCard.
  */
 public synchronized void readFrom(DataInput din)
   throws QueryException, IOException {
  if (!creating) throw new QueryException();

  RecordingDataInput recDin = new RecordingDataInput(din, true);
  DataInput dataIn = recDin;

  // Check magic number
  int readMagicNumber = dataIn.readInt();

  if (readMagicNumber != MAGIC_NUMBER) {
   throw new QueryException("Bad magic number. Not LanbeRa Quest file.");
  }

  version = dataIn.readLong();

  // Verify version
  if (version != getFormatVersion())
   throw new QueryException("Bad file version. Please rebuild index.");

  revision = dataIn.readLong();
  name = dataIn.readUTF();
  createdAt = dataIn.readLong();

  updatedAt = dataIn.readLong();

  // Read offset lines
  int offC = dataIn.readInt();
  for (int o = 0; o < offC; o++) {
   String offName = dataIn.readUTF();
   Long offVal = new Long(dataIn.readLong());
   offsets.put(offName, offVal);
  }

  startTime = dataIn.readLong();
  endTime = dataIn.readLong();

  // Read documents
  int entryCount = dataIn.readInt();

  entries = new Hashtable(entryCount);

  for (int i = 0; i < entryCount; i++) {
   StoredItem e = new StoredItem();
   e.readFields(dataIn);
   entries.put(e.getName().toLowerCase(), e);
   entryList.addElement(e);
  }

  int propCount = dataIn.readInt();
  properties = new Properties();

  for (int i = 0; i < propCount; i++) {
   String key = dataIn.readUTF();
   String value = dataIn.readUTF();
   properties.put(key, value);
  }

  readExtension(dataIn);

  this.segmentCount = dataIn.readInt();
  if (segmentCount > 0) {
   int segLen = dataIn.readInt();
   this.segments = new long[segLen];
   for (int i = 0; i < segments.length; i++) {
    this.segments[i] = dataIn.readLong();
   }
  }

  MD5Digest dig = recDin.getLog();
  dig.finish();

  // Stop recording before the stored digest is read
  recDin.setLogging(false);

  // Check md5 signature
  byte[] fieldDigest = new byte[dataIn.readInt()];
  dataIn.readFully(fieldDigest);
  byte[] dig2 = dig.getDigest();
  boolean same = dig2.length == fieldDigest.length;
  if (same) {
   for (int i = 0; i < fieldDigest.length; i++) {
    if (dig2[i] != fieldDigest[i]) same = false;
   }
  }

  if (!same) {
   throw new QueryException("Error reading field data.");
  }
 }

 /**
  * Writes serialized data to based on what is stored.
  */
 public synchronized void writeTo(DataOutput dout)
   throws QueryException, IOException {
  if (creating) throw new QueryException();

  RecordingDataOutput recDout = new RecordingDataOutput(dout, true);

  // Do not use dout directly from here on.
  DataOutput dataOut = recDout;

  dataOut.writeInt(MAGIC_NUMBER);
  dataOut.writeLong(version);
  dataOut.writeLong(revision);
  dataOut.writeUTF(name);
  dataOut.writeLong(createdAt);
  dataOut.writeLong(updatedAt);

  // Save the offsets
  dataOut.writeInt(offsets.size());
  for (Enumeration e = offsets.keys(); e.hasMoreElements(); ) {
   String key = (String) e.nextElement();
   dataOut.writeUTF(key);
   dataOut.writeLong(((Long) offsets.get(key)).longValue());
  }

  dataOut.writeLong(startTime);
  dataOut.writeLong(endTime);

  // Write entries
  dataOut.writeInt(entries.size());
  for (Enumeration e = entries.elements(); e.hasMoreElements(); ) {
   StoredItem entry = (StoredItem) e.nextElement();
   entry.writeFields(dataOut);
  }

  dataOut.writeInt(properties.size());
  for (Enumeration e = properties.keys(), v = properties.elements(); e.hasMoreElements(); ) {
   String key = (String) e.nextElement();
   String value = (String) v.nextElement();
   dataOut.writeUTF(key);
   dataOut.writeUTF(value);
  }

  writeExtension(dataOut);

  dataOut.writeInt(this.segmentCount);
  if (segmentCount > 0) {
   dataOut.writeInt(this.segments.length);
   for (int i = 0; i < this.segments.length; i++) {
    dataOut.writeLong(segments[i]);
   }
  }

  MD5Digest dig = recDout.getLog();
  dig.finish();

  // Stop recording before the digest itself is written
  recDout.setLogging(false);

  byte[] fieldDigest = dig.getDigest();

  dataOut.writeInt(fieldDigest.length);
  dataOut.write(fieldDigest);
 }

 public synchronized void readExtension(DataInput in)
   throws QueryException, IOException {
  String readerClass = (String) properties.get("RDSC");
  if (readerClass == null) return;
  VariableStore reader = null;
  try {
   reader = (VariableStore) Class.forName(readerClass).newInstance();
  } catch (Exception e) {
   e.printStackTrace();
   return;
  }
  reader.readSnapshot(in);
 }

 public synchronized void writeExtension(DataOutput out)
   throws QueryException, IOException {
  String readerClass = (String) properties.get("RDSC");
  if (readerClass == null) return;
  VariableStore writer = null;
  try {
   writer = (VariableStore) Class.forName(readerClass).newInstance();
  } catch (Exception e) {
   e.printStackTrace();
   return;
  }

  writer.writeSnapshot(out);
 }

 /**
  * Returns name of the file containing whole document.
  */
 public String getDataFileName() {
  return "qa.rds";
 }

 /**
  * Returns name of the file containing fragmented document.
  */
 public String getFileName(int entryNo) {
  return "qa" + Long.toString(entryNo, 36) + ".fit";
 }

 public String getFileName(String entryName) {
  return getFileName(((StoredItem) entries.get(entryName.toLowerCase())).getCount());
 }

 public String suffixedName(String fileName, long revision) {
  String unique = Long.toString(revision, 36);

  // Insert the suffix before the extension, if there is one
  int ext_index = fileName.lastIndexOf(".");

  if (ext_index == -1) {
   return fileName + "_" + unique;
  } else {
   String body = fileName.substring(0, ext_index);
   return body + "_" + unique + fileName.substring(ext_index);
  }
 }

 /**
  * Associates offset value of an entry name.
  * Negative offsets are ignored.
  */
 public void putOffset(String entryName, long offset) {
  if (offset < 0) return;

  offsets.put(entryName, new Long(offset));
 }

 public long getOffset(String entryName) {
  Long val = (Long) offsets.get(entryName);
  if (val != null) return val.longValue();
  else return -1;
 }

 public String getStampName(String entryName) {
  StoredItem entry = (StoredItem) entries.get(entryName.toLowerCase());
  return "qa" + Long.toString(entry.getCount(), 36) + ".stp";
 }

 /**
  * Establishes a property for removing accents.
  */
 public void setRemoveAccents(boolean removes) {
  if (removes) {
   setProperty("RemoveAccents", "");
  }
 }

 /**
  * Returns true if removing accents is enabled.
  */
 public boolean isRemoveAccents() {
  if (getProperty("RemoveAccents") != null) {
   return true;
  }

  return false;
 }
}
