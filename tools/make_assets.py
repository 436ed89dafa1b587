#!/usr/bin/env python3
"""Writes the placeholder art, palettes, sounds and strings into src/main/resources/.

Every image is one flat colour and every sound is silence; the sizes follow the frame grids
that createAllSprites cuts each id into (see ../shared/resources.md). Run from the repo root.
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)

def png(width, height, rgb):
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    rows = b''.join(b'\0' + bytes(rgb) * width for _ in range(height))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))

def colour(n):
    return ((n * 97) % 200 + 40, (n * 57) % 200 + 40, (n * 131) % 200 + 40)

# Frame grids (columns, rows) of createAllSprites; every other id is one frame.
GRID = {}
for ids, grid in [((2, 67, 77, 86, 87, 97, 42), (4, 1)),
                  ((21, 27, 26, 22, 18, 14, 53, 63, 65, 73, 75, 74, 72, 96, 104, 102), (2, 1)),
                  ((23, 59), (1, 2)), ((25,), (3, 1)), ((40, 33, 10), (6, 2)), ((38, 32, 5), (12, 1)),
                  ((36, 31, 7), (6, 4)), ((34, 30, 28, 1), (2, 4)), ((48,), (4, 4)), ((35,), (4, 2)),
                  ((37, 39, 108), (2, 2)), ((85, 98), (6, 1)), ((95, 100), (5, 1)), ((106,), (1, 5))]:
    for i in ids:
        GRID[i] = grid
# Frame sizes that differ from the 16x16 of a character or object; 44 is drawNumber's strip of
# ten 4x5 digits, which it sets 5 px apart in the 18x5 ammo box of the status bar.
FRAME = {110: (208, 19), 44: (40, 5), 108: (6, 6), 104: (16, 10), 102: (16, 10), 106: (16, 10),
         85: (14, 14), 87: (16, 16)}

def size(i):
    cols, rows = GRID.get(i, (1, 1))
    fw, fh = FRAME.get(i, (16, 16))
    return fw * cols, fh * rows

# Image sets, filled in order from /<name>.p with palette indices.
SETS = {'f4': [49, 47, 45], 'f3': [54, 52, 51], 'g': [53, 50], 'f2': [60, 58, 56], 'f1': [68, 66, 64],
        'b2': [41], 'w': [33, 32, 31, 30], 'h': [40, 38, 36, 34], 'm': [1], 'bg': [48],
        'sld': [7, 5, 28, 26, 22, 18, 14, 10], 't': [61, 63, 65, 67, 83], 'bs': [3],
        'n': [81, 82, 80, 78], 'gn': [73, 75, 77]}
SINGLE = [2, 6, 8, 9, 11, 12, 13, 15, 16, 17, 19, 20, 21, 23, 24, 25, 27, 29, 35, 37, 39, 42, 43, 44,
          46, 55, 57, 59, 69, 70, 71, 72, 74, 76, 79, 84, 85, 86, 87, 88, 89, 90, 91, 92, 94, 95, 96,
          97, 98, 100, 102, 104, 106, 108, 110]

STRINGS = {
    '0': 'New game', '1': 'Continue', '2': 'Options', '3': 'Exit', '4': 'Main menu',
    '6': 'Music', '7': 'Music volume', '8': 'Sound', '9': 'Sound volume',
    '10': 'Save game', '11': 'Load game', '12': 'On', '13': 'Off', '14': 'Keep', '15': 'Revert',
    '16': 'Press 5', '19': 'Paused', '21': 'Level complete', '23': 'Play with sound?',
    '24': 'Yes', '25': 'No', '27': 'Accuracy', '28': 'Shots', '29': 'Hits', '30': 'Time',
    '31': 'Save and quit', '32': 'Quit without saving', '33': 'Back', '34': 'Back',
    '35': 'Empty', '36': 'Level', '37': 'Overwrite this slot?', '38': 'Quit', '39': 'Defusing',
    '40': 'Hacking', '41': 'The exit is shut', '42': 'Choose a slot', '43': 'Objectives',
    '44': 'Destroy the guards', '45': 'Destroy the drones', '46': 'Destroy the walkers',
    '47': 'Destroy the big guns', '48': 'Destroy the soldiers', '49': 'Hack the terminals',
    '50': 'Throw the switches', '51': 'Find the data', '52': 'Read the messages',
    '53': 'Reach the exit',
}

def main():
    os.makedirs(OUT, exist_ok=True)
    for name, n in [('l', 1), ('s', 2), ('gc', 3), ('go', 4)]:
        write(name, png(208, 208, colour(200 + n)))
    write('ml', png(40, 40, colour(205)))
    write('mg', png(80, 80, colour(206)))
    for i in SINGLE:
        write(str(i), png(*size(i), colour(i)))
    # Palettes: index 0 (transparent) is black, the rest a spread of colours.
    for name in ('p1.b', 'p2.b'):
        write(name, b'\0\0\0' + b''.join(bytes(colour(i)) for i in range(1, 256)))
    for k, (name, ids) in enumerate(sorted(SETS.items())):
        data = bytes([len(ids)])
        for i in ids:
            w, h = size(i)
            data += bytes([w, h]) + bytes([10 + k]) * (w * h)
        write(name + '.p', data)
    # Silence: 0.1 s of 8 kHz, 8-bit mono PCM.
    pcm = b'\x80' * 800
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    wav = b'WAVE' + b'fmt ' + struct.pack('<I', len(fmt)) + fmt + b'data' + struct.pack('<I', len(pcm)) + pcm
    for name in ('g', 'mg', 'rl', 'd', 'po', 'e'):
        write(name + '.wav', b'RIFF' + struct.pack('<I', len(wav)) + wav)
    # A one-track MIDI file with no notes: its end of track comes after one beat.
    track = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x60\xff\x2f\x00'
    midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track
    for name in ('mlc', 'mgc', 'mm'):
        write(name + '.mid', midi)
    data = struct.pack('>i', len(STRINGS))
    for key, value in STRINGS.items():
        for text in (key, value):
            raw = text.encode('utf-8')
            data += struct.pack('>H', len(raw)) + raw
    write('s.b', data)

if __name__ == '__main__':
    main()
