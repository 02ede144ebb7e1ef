package inc.yukawa.chain.base.core.domain.info;

/**
 * Filter on the fields of an Info; a null field matches any value.
 */
public class InfoFilter extends Info {

}
