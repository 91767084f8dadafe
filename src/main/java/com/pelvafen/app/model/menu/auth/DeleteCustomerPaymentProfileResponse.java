/*
 * Reply to a delete; all of its fields and checks come from Response.
 */
package com.pelvafen.app.model.menu.auth;

public class DeleteCustomerPaymentProfileResponse extends Response{
}
