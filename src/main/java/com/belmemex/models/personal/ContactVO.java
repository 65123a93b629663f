package com.belmemex.models.personal;

/**
 * Value holder of Contact; every field comes from ExternalAccountVO.
 */
public class ContactVO extends ExternalAccountVO {
}
