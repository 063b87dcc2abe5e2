/*
 * Holds device-deletion reply fields: a customer record, two counts and a name, with no accessors.
 */
package ac.json;

import ac.entity.Customer;

public class DeleteDeviceResponse {
    private int creator_cust_is;
    private Customer data;
    private int count;
    private int max_count;
    private String name;
}
