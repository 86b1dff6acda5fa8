/*
 * Identifies an iBeacon by UUID, major and minor, built from the raw Nearby payload, from its own
 * string form or directly from the scanners, with value equality so that ids can be compared and
 * hashed.
 */
package ru.selranex.beacons;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * iBeacon identity. Major and minor are kept as shorts; getMajor and getMinor read them back
 * unsigned, as the 16-bit wire values 0..65535.
 */
public class BeaconId {
    private UUID mUuid;
    private Short mMajor, mMinor;

    public BeaconId(UUID uuid, short major, short minor) {
        mUuid = uuid;
        mMajor = major;
        mMinor = minor;
    }

    // Raw iBeacon payload: 16 bytes UUID (msb, lsb), then 2 bytes major and 2 bytes minor
    public static BeaconId fromNearbyRawMessage(byte[] rawMessage) {
        // Each part is copied into its own buffer and read big-endian, the ByteBuffer default; an
        // array shorter than 20 bytes throws IndexOutOfBoundsException and bytes past 20 are
        // ignored. flip is called through Buffer, so the call binds to Buffer.flip rather than the
        // ByteBuffer override that only newer Java runtimes declare.
        ByteBuffer msbBB = ByteBuffer.allocate(8);
        msbBB.put(rawMessage, 0, 8);
        ((Buffer) msbBB).flip();

        ByteBuffer lsbBB = ByteBuffer.allocate(8);
        lsbBB.put(rawMessage, 8, 8);
        ((Buffer) lsbBB).flip();

        ByteBuffer majorBB = ByteBuffer.allocate(2);
        majorBB.put(rawMessage, 16, 2);
        ((Buffer) majorBB).flip();

        ByteBuffer minorBB = ByteBuffer.allocate(2);
        minorBB.put(rawMessage, 18, 2);
        ((Buffer) minorBB).flip();

        return new BeaconId(
                new UUID(msbBB.getLong(), lsbBB.getLong()),
                majorBB.getShort(),
                minorBB.getShort()
        );
    }

    /**
     * Parses the uuid:major:minor form written by toString, where major and minor are signed, e.g.
     * 40000 appears as -25536; a part count other than three returns null, and a bad UUID or an
     * unsigned value above 32767 throws.
     */
    public static BeaconId fromString(String value) {
        String[] majorMinor = value.split(":");
        if (majorMinor.length != 3) {
            return null;
        }

        return new BeaconId(
                UUID.fromString(majorMinor[0]),
                Short.valueOf(majorMinor[1]),
                Short.valueOf(majorMinor[2])
        );
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BeaconId)) return false;
        BeaconId beaconId = (BeaconId) o;
        // Comparing the signed shorts is equivalent to comparing the unsigned values, since the
        // cast is one to one.
        return mUuid.equals(beaconId.mUuid) && mMajor.equals(beaconId.mMajor) && mMinor.equals(beaconId.mMinor);
    }

    public int getMajor() {
        return mMajor & 0xFFFF;
    }

    public int getMinor() {
        return mMinor & 0xFFFF;
    }

    public UUID getUuid() {
        return mUuid;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Combines the same three fields that equals compares, so equal ids hash alike.
        result = 37 * result + mUuid.hashCode();
        result = 37 * result + mMajor.hashCode();
        result = 37 * result + mMinor.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return mUuid.toString() + ":" + mMajor + ":" + mMinor;
    }
}
