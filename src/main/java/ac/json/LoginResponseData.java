/*
 * Exposes a Customer record through a getter with no setter.
 */
package ac.json;

import ac.entity.Customer;

/**
 * 登陆成功的用户个性化数据
 */
public class LoginResponseData {
    Customer user;


    public Customer getUser() {
        return user;
    }
}
