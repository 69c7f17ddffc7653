// Stand-in for the multipicker library's picked image (not served here): the picked file's path.
package com.kbeanie.multipicker.api.entity

class ChosenImage(val originalPath: String?)
