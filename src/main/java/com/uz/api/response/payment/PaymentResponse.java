/*
 * Adds no fields of its own, so it is read with only BaseResponse's fault and token.
 */
package com.uz.api.response.payment;

import com.uz.api.response.BaseResponse;

public class PaymentResponse   extends BaseResponse
{

}
