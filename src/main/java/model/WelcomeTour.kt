/*
 * Holds a drawable name with top and bottom titles, without JSON mapping.
 */
package model

class WelcomeTour(var drawableName: String, var topTitle: String, var bottomTitle: String)
