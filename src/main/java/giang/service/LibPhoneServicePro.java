/*
 * Subclass of LibPhoneService with no members of its own; the boot receiver starts this class.
 */
package giang.service;

import aba.giang.service.LibPhoneService;

public class LibPhoneServicePro extends LibPhoneService {
}
