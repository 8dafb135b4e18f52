// Stand-in for the platform's encrypter: the data files hold passwords as plain text, so decode gives them back as they are.
package kd.bos.encrypt;

public class Encrypter {

    public String decode(String text) {
        return text;
    }
}
