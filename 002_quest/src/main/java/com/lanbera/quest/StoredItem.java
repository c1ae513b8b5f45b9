/*
 * Holds one named, typed item with a count and a type-specific payload, and serialises it to a
 * data stream. Fields are written in a fixed order: UTF name, int type, int count, then the
 * payload. Fields are read back in that same order. The payload object is chosen by the type just
 * read, so the two methods must stay in step.
 */
package com.lanbera.quest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StoredItem {
  String name;
  int type;
  int count;
  DataTypeRegistry payload;

  public StoredItem() { }

  public StoredItem(String name, int type, int count, DataTypeRegistry dtr) {
    this.name = name;
    this.type = type;
    this.count = count;
    this.payload = dtr;
  }

  public String getName() {
    return name;
  }

  public int getType() {
    return type;
  }

  public int getCount() {
    return count;
  }

  public DataTypeRegistry getPayload() {
    return payload;
  }

  public synchronized void readFields(DataInput in) throws IOException {
    name = in.readUTF();
    type = in.readInt();
    count = in.readInt();
    // The type must be read before the payload, because it selects which registry parses the
    // remaining bytes.
    payload = DataTypeFactory.createRegistry(type);
    payload.readTypes(in);
  }

  public synchronized void writeFields(DataOutput out) throws IOException {
    out.writeUTF(name);
    out.writeInt(type);
    out.writeInt(count);
    payload.writeTypes(out);
  }
}
