// Stand-in for the Baidu speech synthesis SDK (not served by a public registry): the modes the app names.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE,
    OFFLINE,
    MIX
}
