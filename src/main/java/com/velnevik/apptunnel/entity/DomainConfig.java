/*
 * Pairs a domain with an address in two private string fields.
 */
package com.velnevik.apptunnel.entity;

public class DomainConfig {
    private String domain;
    private String address;
}
