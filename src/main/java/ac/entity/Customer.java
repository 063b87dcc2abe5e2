package ac.entity;

/**
 * The cloud user (login reply "user"); Gson maps the snake_case fields to the JSON keys.
 * token is the 32-character string the TCP relay login needs.
 */
public class Customer extends ACRoot {
    private Long cust_id;
    private String cust_name;
    private int sex;
    private String birthday;
    private String email;
    private String phone;
    private String avatar_url;
    private String token;

    public Customer(Long cust_id, String cust_name, int sex, String birthday, String email, String phone, String avatar_url) {
        this.cust_id = cust_id;
        this.cust_name = cust_name;
        this.sex = sex;
        this.birthday = birthday;
        this.email = email;
        this.phone = phone;
        this.avatar_url = avatar_url;
    }

    /**
     * Complete when every field the first-run profile screen asks for is set: nickname, sex,
     * birthday and e-mail (the avatar is optional).
     */
    public boolean infComplete() {
        return notEmpty(cust_name) && (sex == 1 || sex == 2) && notEmpty(birthday) && notEmpty(email);
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() != 0;
    }

    public Long getCust_id() {
        return cust_id;
    }

    public String getCust_name() {
        return cust_name;
    }

    public int getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getToken() {
        return token;
    }
}
