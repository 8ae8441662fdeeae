/*
 * Loads a sound file fully into memory as raw sample bytes plus its audio format, then plays those
 * bytes through an output line in chunks. The constructor must store the format before reading
 * samples, because the byte count depends on the frame size. Playback can also stream any
 * InputStream, which is decoded with the stored format.
 */
package gls.outils.son;

import gls.outils.GLS;
import gls.outils.fichier.Fichier;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class Son {
  private AudioFormat format;

  private byte[]      samples;

  public Son(final String fileName) throws Exception {
    final AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(new File(fileName));
    this.format = audioInputStream.getFormat();
    this.samples = getSamples(audioInputStream);
  }

  public byte[] getSamples(final AudioInputStream audioInputStream) {
    // Byte count is frames times bytes per frame; for example, 44100 frames of 16-bit stereo (4
    // bytes each) give 176400 bytes.
    final int length = (int) (audioInputStream.getFrameLength() * this.format.getFrameSize());
    final byte[] samples = new byte[length];
    final DataInputStream is = new DataInputStream(audioInputStream);
    try {
      is.readFully(samples);
    } catch (final IOException e) {
      e.printStackTrace();
    }
    return samples;
  }

  public byte[] getSamples() {
    return this.samples;
  }

  public void play() {
    play(new ByteArrayInputStream(getSamples()));
  }

  public void play(final InputStream source) {
    // Buffer holding about a tenth of a second of audio
    final int internalBufferSize = this.format.getFrameSize() * Math.round(this.format.getSampleRate() / 10.0F);
    final byte[] buffer = new byte[internalBufferSize];

    SourceDataLine line;

    try {
      line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, this.format));
      // The line's buffer matches the read chunk, so each write holds at most one buffer of audio.
      line.open(this.format, internalBufferSize);
    } catch (LineUnavailableException e) {
      e.printStackTrace();
      return;
    }

    line.start();

    for (;;) {
      int numBytesRead = 0;

      try {
        numBytesRead = source.read(buffer, 0, internalBufferSize);
      } catch (IOException e) {
        e.printStackTrace();
        break;
      }

      // A read of -1 marks the end of the source and ends playback.
      if (numBytesRead == -1) {
        break;
      }

      line.write(buffer, 0, numBytesRead);
    }

    // Draining waits for queued audio to finish; closing first would cut off the tail.
    line.drain();
    line.close();
  }

  public static void main(final String[] args) {
    try {
      GLS.getFichier();
      // The sound path is resolved under the working directory.
      final Son clip = new Son(Fichier.completerChemin(System.getProperty("user.dir")).concat("sons/validation.wav"));
      clip.play();
    } catch (final Exception e) {
    }
    System.exit(0);
  }

}
