"""Writes the stand-in server's episode audio once: plain tones, mono 8 kHz 8-bit PCM WAV.

Run: python3 stubs/server/make_tones.py (the files in data/audio are committed; rerun only to
change them).
"""
import math
import os
import wave

AUDIO_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data", "audio")

# file name -> (seconds, tone in Hz)
TONES = {
    "garden-01.wav": (12, 330),
    "garden-02.wav": (15, 392),
    "garden-03.wav": (9, 440),
    "garden-04.wav": (18, 494),
    "space-01.wav": (20, 220),
    "space-02.wav": (14, 262),
    "space-03.wav": (10, 294),
    "kitchen-01.wav": (8, 523),
    "kitchen-02.wav": (16, 587),
    "kitchen-03.wav": (11, 659),
}

RATE = 8000

for name, (seconds, hz) in TONES.items():
    frames = bytes(
        128 + int(60 * math.sin(2 * math.pi * hz * i / RATE)) for i in range(seconds * RATE)
    )
    with wave.open(os.path.join(AUDIO_DIR, name), "wb") as out:
        out.setnchannels(1)
        out.setsampwidth(1)
        out.setframerate(RATE)
        out.writeframes(frames)
    print(name, len(frames) + 44, "bytes")
