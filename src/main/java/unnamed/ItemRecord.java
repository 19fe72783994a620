package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Three strings plus rank; rank is not part of the stream and must be supplied when reading.
 */
public final class ItemRecord {
	
	public String name;
	public String subtitle;
	public String address;
	
	public int rank;
	
	public ItemRecord(String name, String subtitle, String address, int rank) {
		// Null arguments become "" so that isEmpty, sameAs and writeUTF never see null.
		this.name = name != null ? name : "";
		this.subtitle = subtitle != null ? subtitle : "";
		this.address = address != null ? address : "";
		this.rank = rank;
	}
	
	public ItemRecord() {
		this.name = "";
		this.subtitle = "";
		this.address = "";
		this.rank = 0;
	}
	
	/**
	 * Copies only the strings; this record keeps its own rank.
	 */
	public final void copyFrom(ItemRecord e) {
		this.name = e.name;
		this.subtitle = e.subtitle;
		this.address = e.address;
	}
	
	public final boolean isEmpty() {
		return this.name.length() != 0 || this.subtitle.length() != 0 || this.address.length() != 0 ? false : true;
	}
	
	public final boolean hasNoAddress() {
		return this.address.length() == 0;
	}
	
	public final String toString() {
		StringBuffer buf = new StringBuffer(80);
		buf.append("[");
		buf.append(this.rank);
		buf.append(", ");
		buf.append(this.name);
		buf.append(", ");
		buf.append(this.address);
		buf.append(", ");
		buf.append(this.subtitle);
		buf.append("]");
		return buf.toString();
	}
	
	/**
	 * Field order must match writeTo: name, subtitle, address.
	 */
	public final void readFrom(DataInputStream in, int rank) throws IOException {
		this.name = in.readUTF();
		this.subtitle = in.readUTF();
		this.address = in.readUTF();
		this.rank = rank;
	}
	
	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(this.name);
		out.writeUTF(this.subtitle);
		out.writeUTF(this.address);
	}
	
	/**
	 * Rank is ignored; two records at different ranks can still match.
	 */
	public final boolean sameAs(ItemRecord o) {
		return this.name.equals(o.name) && this.subtitle.equals(o.subtitle) && this.address.equals(o.address) ? true : false;
	}
}
