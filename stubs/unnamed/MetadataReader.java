// Stands in for Media3's ScriptTagPayloadReader: reads an FLV script tag's AMF0 "onMetaData" for the duration and
// the key frames' times and file positions.
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MetadataReader {
    private long durationUs = -9223372036854775807L;
    private long[] keyFrameTimesUs = new long[0];
    private long[] keyFrameTagPositions = new long[0];

    public long getDurationUs() {
        return durationUs;
    }

    public long[] getKeyFrameTimesUs() {
        return keyFrameTimesUs;
    }

    public long[] getKeyFrameTagPositions() {
        return keyFrameTagPositions;
    }

    /** Reads the tag; a script tag gives no sample, so this is always false. */
    public boolean consume(ByteScratch data, long timeUs) {
        if (data.readUnsignedByte() != 2 || !"onMetaData".equals(readString(data)) || data.bytesLeft() == 0
                || data.readUnsignedByte() != 8) {
            return false;
        }
        Map<?, ?> metadata = (Map<?, ?>) readValue(data, 8);
        Object duration = metadata.get("duration");
        if (duration instanceof Double && (Double) duration > 0.0) {
            durationUs = (long) ((Double) duration * 1000000.0);
        }
        Object keyFrames = metadata.get("keyframes");
        if (keyFrames instanceof Map) {
            Object positions = ((Map<?, ?>) keyFrames).get("filepositions");
            Object times = ((Map<?, ?>) keyFrames).get("times");
            if (positions instanceof List && times instanceof List && ((List<?>) positions).size() == ((List<?>) times).size()) {
                int count = ((List<?>) times).size();
                long[] timesUs = new long[count];
                long[] tagPositions = new long[count];
                for (int i = 0; i < count; i++) {
                    Object time = ((List<?>) times).get(i);
                    Object position = ((List<?>) positions).get(i);
                    if (!(time instanceof Double) || !(position instanceof Double)) {
                        return false;
                    }
                    timesUs[i] = (long) ((Double) time * 1000000.0);
                    tagPositions[i] = ((Double) position).longValue();
                }
                keyFrameTimesUs = timesUs;
                keyFrameTagPositions = tagPositions;
            }
        }
        return false;
    }

    private static String readString(ByteScratch data) {
        int length = data.readUnsignedShort();
        String text = new String(data.getData(), data.getPosition(), length, StandardCharsets.UTF_8);
        data.skipBytes(length);
        return text;
    }

    /** One AMF0 value of the given type: number, boolean, string, object, ECMA array, strict array or date. */
    private static Object readValue(ByteScratch data, int type) {
        switch (type) {
            case 0:
                return Double.longBitsToDouble(((long) data.readInt() << 32) | (data.readInt() & 0xFFFFFFFFL));
            case 1:
                return data.readUnsignedByte() == 1;
            case 2:
                return readString(data);
            case 3: {
                HashMap<String, Object> object = new HashMap<>();
                while (true) {
                    String key = readString(data);
                    int valueType = data.readUnsignedByte();
                    if (valueType == 9) {
                        return object;
                    }
                    object.put(key, readValue(data, valueType));
                }
            }
            case 8: {
                int count = data.readInt();
                HashMap<String, Object> array = new HashMap<>(count);
                for (int i = 0; i < count; i++) {
                    String key = readString(data);
                    array.put(key, readValue(data, data.readUnsignedByte()));
                }
                return array;
            }
            case 10: {
                int count = data.readInt();
                ArrayList<Object> list = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    list.add(readValue(data, data.readUnsignedByte()));
                }
                return list;
            }
            case 11: {
                Object date = readValue(data, 0);
                data.skipBytes(2);
                return date;
            }
            default:
                return null;
        }
    }
}
