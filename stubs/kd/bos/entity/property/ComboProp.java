// Stand-in for the host platform's class: only what this project calls.
package kd.bos.entity.property;

public class ComboProp extends TextProp {
}
