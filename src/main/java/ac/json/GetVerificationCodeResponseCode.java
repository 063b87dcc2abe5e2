/*
 * Wraps one integer flag, is_exist, with a plain getter and setter.
 */
package ac.json;

/**
 * 验证验证码 response code
 */
public class GetVerificationCodeResponseCode {
    int is_exist;

    public int getIs_exist() {
        return is_exist;
    }

    public void setIs_exist(int is_exist) {
        this.is_exist = is_exist;
    }
}
