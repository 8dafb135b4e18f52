// Stand-in for the platform's languages; toString() is the code used in URLs.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US, zh_TW
}
