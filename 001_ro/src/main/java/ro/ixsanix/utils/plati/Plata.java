package ro.ixsanix.utils.plati;

/**
 * O plata facuta cu un tip de plata. EcrUtils doar o importa: nimic din program nu o construieste.
 */
public class Plata {
}
