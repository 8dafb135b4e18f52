// Stand-in for the platform's language enum: a language code such as zh_CN.
package kd.bos.lang;

public enum Lang {
    zh_CN
}
