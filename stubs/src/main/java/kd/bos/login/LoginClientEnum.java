// Stand-in for the platform's login client kinds.
package kd.bos.login;

public enum LoginClientEnum {
    WEB, MOBILE
}
