/*
 * Empty common type for loyalty models; being Serializable lets subclasses travel as intent
 * extras, read back with getSerializableExtra.
 */
package com.obvizo.v2.core.data.models.loyalty;

import java.io.Serializable;

public class GBBaseModel implements Serializable {
}
