package com.uz.bookinguz.Models.Json;

/**
 * Response data without extra fields
 */
public class EmptyDataJsonModel extends BaseResultModel {
}
