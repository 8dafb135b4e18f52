// Stand-in for the platform's encrypter factory: hands out the encrypter that decodes configured passwords.
package kd.bos.encrypt;

public class EncrypterFactory {

    public static Encrypter getEncrypter() {
        return new Encrypter();
    }
}
