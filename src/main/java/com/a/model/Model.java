package com.a.model;

import java.io.Serializable;

/**
 * Class entity for persist objects.
 */
public interface Model extends Serializable {

}
