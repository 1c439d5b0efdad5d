#!/usr/bin/env python3
"""Write the placeholder binaries of SpicyRedCliff into
src/main/resources. Run from the repo root: python3 tools/placeholders.py"""
import os
import struct
import zlib

OUT = 'src/main/resources'

# (bundle, name, w, h). Bundles /c/... are [u32 len][PNG] entries (id = offset);
# /c/b/0 and /c/c/1 are image arrays (name = tile index); /h holds plain PNGs.
IMAGES = [('/c/1', 'head0', 50, 50), ('/c/2', 'logo', 120, 60)]
IMAGES += [('/c/3', n, w, h) for n, w, h in [
    ('loadingsky', 32, 128), ('wave1', 134, 16), ('wave2', 134, 16), ('cloud', 48, 16),
    ('hill', 40, 40), ('boat', 48, 32), ('hole', 240, 67), ('p1creep', 64, 32),
    ('p2creep', 64, 32), ('background', 240, 200), ('j_0', 32, 32), ('j_1', 32, 32),
    ('j_2', 32, 32), ('j_3', 32, 32), ('jz_0', 64, 96), ('xq', 48, 32), ('gezi', 40, 20),
    ('gezidead', 80, 20), ('gzhp', 20, 20), ('jian', 8, 16)]]
IMAGES += [('/c/4', 'roles', 96, 128), ('/c/5', 'cg1', 160, 100)]
IMAGES += [('/c/6', 'kuang_%s_%d' % (k, i), 8, 8) for k in ('nei', 'wai') for i in range(8)]
IMAGES += [('/c/6', n, w, h) for n, w, h in [
    ('money', 55, 8), ('gold', 8, 8), ('yes', 24, 16), ('back', 24, 16), ('cancel', 24, 16),
    ('shadow', 16, 6), ('xzjt', 8, 8), ('anbutton', 32, 16), ('menuicon', 48, 16),
    ('sysmenuback', 240, 320), ('sysmenubuttons', 96, 168), ('sysmenuarrow', 8, 16),
    ('emotions', 64, 96), ('bg_b', 240, 50), ('middleUI_choose', 96, 24),
    ('middleUI_choose_kuang', 80, 80), ('middleUI_choose_middle', 32, 32),
    ('middleUI_choose_font', 128, 24), ('bottomUI_head', 96, 48), ('UI_shou', 16, 16),
    ('hp1', 120, 14), ('hp2', 120, 14), ('hp', 60, 6), ('mp', 60, 6), ('nuqi', 60, 6),
    ('hpmpkuang', 64, 10), ('shopName', 174, 16), ('shopName2', 174, 16),
    ('shopState', 48, 48), ('LSnum', 72, 8), ('jt', 24, 8), ('zhuangbei', 96, 16),
    ('bt_0', 168, 20), ('bt_1', 168, 20), ('zi', 24, 72), ('jn0', 128, 32), ('jn1', 128, 32)]]
IMAGES += [('/c/a/1', 'bg_field', 240, 270), ('/c/a/2', 'CJ-110', 16, 16), ('/c/a/2', 'well', 32, 32),
           ('/c/a/3', 'tiles1', 32, 16), ('/c/b/0', '0', 32, 48), ('/c/c/1', '0', 48, 48),
           ('/h', 'ricon.png', 48, 16), ('/h', 'paystore.png', 160, 40)]
ARRAYS = ('/c/b/0', '/c/c/1')
NOT_INDEXED = ('/c/2', '/c/4')  # addressed by /b/2 alllogos and /b/6 col 3 (both 0)


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(name, w, h):
    """8-bit greyscale, one flat grey per name, 1-px darker border; tiles1 has
    a light ground tile 0 and a dark wall tile 1."""
    grey = 110 + zlib.crc32(name.encode()) % 90
    rows = []
    for y in range(h):
        row = bytearray()
        for x in range(w):
            g = (200 if x < 16 else 70) if name == 'tiles1' else grey
            cw = 16 if name == 'tiles1' else w
            edge = x % cw in (0, cw - 1) or y in (0, h - 1)
            row.append(g - 50 if edge else g)
        rows.append(b'\0' + bytes(row))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 0, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))


def write(path, data):
    path = OUT + path
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def grid(rows, cols, walls):
    """Map grid: layer 0 tile 1 on walls / 0 elsewhere, layer 1 empty, layer 2
    0 (blocked) on walls / -1 elsewhere; run-length words (run << 9) | (value + 1)."""
    cells = [(1 if walls(r, c) else 0) for r in range(rows) for c in range(cols)]
    cells += [-1] * (rows * cols)
    cells += [(0 if walls(r, c) else -1) for r in range(rows) for c in range(cols)]
    out, i = bytearray(struct.pack('bb', rows, cols)), 0
    while i < len(cells):
        n = 1
        while i + n < len(cells) and n < 127 and cells[i + n] == cells[i]:
            n += 1
        out += struct.pack('>H', (n << 9) | (cells[i] + 1))
        i += n
    return bytes(out)


def main():
    bundles, index = {}, []
    for bundle, name, w, h in IMAGES:
        data = png(name, w, h)
        if bundle == '/h':
            write('/h/' + name, data)
            continue
        entries = bundles.setdefault(bundle, [])
        offset = sum(4 + len(e) for e in entries)
        entries.append(data)
        if bundle not in ARRAYS + NOT_INDEXED:
            index.append('%s=%d' % (name, offset))
    for bundle, entries in bundles.items():
        if bundle in ARRAYS:  # [u8 count], entries in reverse (tile 0 last)
            body = bytes([len(entries)]) + b''.join(struct.pack('>I', len(e)) + e for e in reversed(entries))
        else:
            body = b''.join(struct.pack('>I', len(e)) + e for e in entries)
        assert len(body) <= 8192, (bundle, len(body))
        assert bundle not in NOT_INDEXED or len(entries) == 1, bundle
        write(bundle, body)
    write('/a/2', ('\r\n'.join(['images:'] + index + ['imagesEnd']) + '\r\n').encode('utf-8'))
    write('/b/b/1', grid(24, 14, lambda r, c: r in (0, 23) or c in (0, 13) or (r == 12 and 1 <= c <= 5)))
    for n in ('2', '13'):
        write('/b/b/' + n, grid(12, 14, lambda r, c: r in (0, 11) or c in (0, 13)))
    write('/d/1', bytes.fromhex('4D546864 00000006 0000 0001 0060 4D54726B 00000009'
                                ' 00 90 3C 00 83 60 FF 2F 00'))
    action = lambda frames, ref: ','.join(['0:' + ref] * frames)
    write('/e/0', ''.join(action(4, '-16:-48') + '\r\n' for _ in range(10)).encode())
    write('/e/skill', ''.join(action(6, '-24:-24') + '\r\n' for _ in range(3)).encode())


if __name__ == '__main__':
    main()
