package zendaria;

public class RCTest {

}
