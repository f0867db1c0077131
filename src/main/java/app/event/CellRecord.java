/*
 * Holds one visible cell: its country and network codes, cell id, area code, signal level and
 * whether the phone is registered on it. equals and hashCode use only mcc, mnc, cid and lac, so a
 * set or map keeps one record per cell whatever its asuLevel or registered flag.
 */
package app.event;

import java.util.Objects;

/**
 * One visible cell. Two records of the same cell are equal whatever their signal.
 */
public class CellRecord {
    public final String mcc;
    public final String mnc;
    public final int cid;
    public final int lac;
    public final int asuLevel;
    public final boolean registered;

    public CellRecord(String mcc, String mnc, int cid, int lac, int asuLevel, boolean registered) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.cid = cid;
        this.lac = lac;
        this.asuLevel = asuLevel;
        this.registered = registered;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CellRecord)) {
            return false;
        }
        CellRecord other = (CellRecord) o;
        // This record's mcc and mnc must be non-null or this throws; another object of a different
        // type, or null, gives false.
        return cid == other.cid && lac == other.lac && mcc.equals(other.mcc) && mnc.equals(other.mnc);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mcc, mnc, cid, lac);
    }
}
