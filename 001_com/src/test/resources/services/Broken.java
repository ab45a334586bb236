public class Broken {
