#!/usr/bin/env python3
# Jetifies a jar built on the pre-AndroidX support library, as the Android build's jetifier does for
# such a dependency: in each class that names android.support.v4.app (Fragment, FragmentActivity,
# FragmentManager, FragmentTransaction), ViewCompat, MotionEventCompat, VelocityTrackerCompat, ScrollerCompat or
# android.support.v7.widget (RecyclerView, AppCompatTextView and the other AppCompat widgets), those names become
# androidx.fragment.app's, androidx.core's, androidx.recyclerview's or androidx.appcompat.widget's (and
# LocalBroadcastManager androidx.localbroadcastmanager's). The changed
# classes go into the classes dir, which comes before the jar on the class path.
# Usage: jetify.py <jar> <classes dir>
import os, struct, sys, zipfile

NAMES = [(b'android/support/v4/app/', b'androidx/fragment/app/'),
         (b'android/support/v4/view/ViewCompat', b'androidx/core/view/ViewCompat'),
         (b'android/support/v4/view/MotionEventCompat', b'androidx/core/view/MotionEventCompat'),
         (b'android/support/v4/view/VelocityTrackerCompat', b'androidx/core/view/VelocityTrackerCompat'),
         (b'android/support/v4/widget/ScrollerCompat', b'androidx/core/widget/ScrollerCompat'),
         (b'android/support/v7/widget/RecyclerView', b'androidx/recyclerview/widget/RecyclerView'),
         (b'android/support/v7/widget/', b'androidx/appcompat/widget/'),
         (b'android/support/v4/content/LocalBroadcastManager',
          b'androidx/localbroadcastmanager/content/LocalBroadcastManager')]
SIZES = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}


def jetify(data):
    count = struct.unpack('>H', data[8:10])[0]
    parts, pos, index = [data[:10]], 10, 1
    while index < count:
        tag = data[pos]
        if tag == 1:  # CONSTANT_Utf8: the only entries that hold names
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in NAMES:
                text = text.replace(old, new)
            parts.append(b'\x01' + struct.pack('>H', len(text)) + text)
            pos += 3 + length
        else:
            parts.append(data[pos:pos + SIZES[tag]])
            pos += SIZES[tag]
            index += 1 if tag in (5, 6) else 0  # long and double take two slots
        index += 1
    parts.append(data[pos:])
    return b''.join(parts)


jar, out = sys.argv[1], sys.argv[2]
with zipfile.ZipFile(jar) as archive:
    for name in archive.namelist():
        data = archive.read(name)
        if name.endswith('.class') and any(old in data for old, _ in NAMES):
            path = os.path.join(out, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(jetify(data))
