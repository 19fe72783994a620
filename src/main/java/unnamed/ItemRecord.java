package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Three strings plus a record id, which is not part of the stream and must be supplied when reading.
 */
public final class ItemRecord {
	
	public String name;
	public String url;
	public String group;
	
	public int recordId;
	
	public ItemRecord(String name, String url, String group, int recordId) {
		// Null arguments become "" so that isEmpty, sameAs and writeUTF never see null.
		this.name = name != null ? name : "";
		this.url = url != null ? url : "";
		this.group = group != null ? group : "";
		this.recordId = recordId;
	}
	
	public ItemRecord() {
		this.name = "";
		this.url = "";
		this.group = "";
		this.recordId = 0;
	}
	
	/**
	 * Copies only the strings; this record keeps its own record id.
	 */
	public final void copyFrom(ItemRecord e) {
		this.name = e.name;
		this.url = e.url;
		this.group = e.group;
	}
	
	public final boolean isEmpty() {
		return this.name.length() == 0 && this.url.length() == 0 && this.group.length() == 0;
	}
	
	public final boolean hasNoGroup() {
		return this.group.length() == 0;
	}
	
	public final String toString() {
		StringBuffer buf = new StringBuffer(80);
		buf.append("[");
		buf.append(this.recordId);
		buf.append(", ");
		buf.append(this.name);
		buf.append(", ");
		buf.append(this.group);
		buf.append(", ");
		buf.append(this.url);
		buf.append("]");
		return buf.toString();
	}
	
	/**
	 * Field order must match writeTo: name, url, group.
	 */
	public final void readFrom(DataInputStream in, int recordId) throws IOException {
		this.name = in.readUTF();
		this.url = in.readUTF();
		this.group = in.readUTF();
		this.recordId = recordId;
	}
	
	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(this.name);
		out.writeUTF(this.url);
		out.writeUTF(this.group);
	}
	
	/**
	 * The record id is ignored; two records with different ids can still match.
	 */
	public final boolean sameAs(ItemRecord o) {
		return this.name.equals(o.name) && this.url.equals(o.url) && this.group.equals(o.group);
	}
}
