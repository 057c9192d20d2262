/*
 * The film's sound-effect track for the drawn engines: a 44.1 kHz mono WAV as long as the film with
 * a short whoosh at every cue, the manga engine's shot starts in seconds or, for the other
 * engines, the start of every shot's frame range. Doodle (kind 1) and caseboard (kind 2) shots also
 * get a pop as each overlay, card, sticky note or arrow comes and a thud as a stamp lands.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SoundPlan implements Function2 {
    private static final int RATE = 44100;
    public final VideoExportJob film;
    public final ArrayList cues;
    public final ArrayList shots;
    public final int kind;

    public SoundPlan(ArrayList startTimes, VideoExportJob film) {
        this.film = film;
        this.cues = startTimes;
        this.shots = null;
        this.kind = 0;
    }

    public SoundPlan(VideoExportJob film, ArrayList shots, int kind) {
        this.film = film;
        this.shots = shots;
        this.kind = kind;
        this.cues = null;
    }

    @Override
    public Object invoke(Object context, Object file) {
        int fps = film.getFrameRate();
        List times = cues;
        if (times == null) {
            times = new ArrayList();
            for (Object frame : film.getShots()) {
                times.add((double) ((ShotItem) frame).startFrame / fps);
            }
        }
        int sampleCount = (int) ((long) film.getDuration() * RATE / fps);
        short[] samples = new short[sampleCount];
        Random noise = new Random(7);
        int length = RATE / 4;
        for (Object time : times) {
            int first = (int) (((Number) time).doubleValue() * RATE);
            for (int index = 0; index < length && first + index < sampleCount; index++) {
                if (first + index < 0) {
                    continue;
                }
                double envelope = Math.sin(Math.PI * index / length) * (1.0 - (double) index / length);
                samples[first + index] = (short) (noise.nextGaussian() * 2500 * envelope);
            }
        }
        for (int shot = 0; shots != null && shot < shots.size() && shot < film.getShots().size(); shot++) {
            double start = (double) ((ShotItem) film.getShots().get(shot)).startFrame / fps;
            if (kind == 1) {
                for (Object item : VoiceService.buildOverlays((DoodleShot) shots.get(shot), false)) {
                    hit(samples, start + ((DoodleItem) item).start, ((DoodleItem) item).name.equals("stamp"));
                }
            } else if (kind == 2) {
                CaseShot caseShot = (CaseShot) shots.get(shot);
                if (caseShot.card != null) hit(samples, start + caseShot.cardAt, false);
                if (caseShot.sticky.length() > 0) hit(samples, start + caseShot.stickyAt, false);
                if (caseShot.stamp.length() > 0) hit(samples, start + caseShot.stampAt, true);
                for (Object arrow : caseShot.arrows) hit(samples, start + ((CaseArrow) arrow).at, false);
            }
        }
        try (FileOutputStream out = new FileOutputStream((File) file)) {
            ByteBuffer data = ByteBuffer.allocate(44 + sampleCount * 2).order(ByteOrder.LITTLE_ENDIAN);
            data.put("RIFF".getBytes()).putInt(36 + sampleCount * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(sampleCount * 2);
            for (short sample : samples) {
                data.putShort(sample);
            }
            out.write(data.array());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return Unit.INSTANCE;
    }

    // Adds a short fading tone at the given second: a high pop, or a low thud for a stamp.
    private static void hit(short[] samples, double time, boolean thud) {
        int first = (int) (time * RATE);
        int length = RATE / (thud ? 4 : 12);
        double pitch = thud ? 70 : 900;
        for (int index = 0; index < length && first + index < samples.length; index++) {
            double value = samples[first + index] + Math.sin(2 * Math.PI * pitch * index / RATE) * 9000 * (1.0 - (double) index / length);
            samples[first + index] = (short) Math.max(-32768, Math.min(32767, value));
        }
    }
}
